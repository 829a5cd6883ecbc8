/*
 * Edits the two values kept by SharePre. The fields are filled from the stored values, or their
 * defaults, when the screen is created. The save button parses both fields and writes them
 * together, reporting success or failure with a toast.
 */
package com.evdevio.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evdevio.bicyclet.R;
import com.evdevio.db.SharePre;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtLj;
    private EditText mEtJd;
    private Button mBtnSave;
    private SharePre mSharePre;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharePre = new SharePre(this);
        initViews();
    }

    private void initViews() {
        mEtLj = findViewById(R.id.et_lj);
        mEtJd = findViewById(R.id.et_jd);
        mBtnSave = findViewById(R.id.btn_submit);
        mBtnSave.setOnClickListener(this);
        // 初始化数值
        mEtLj.setText(mSharePre.getLj() + "");
        mEtJd.setText(mSharePre.getJd() + "");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View v) {
        // Both values are parsed before anything is written, so a bad entry in either field, for
        // example an empty field or 1,5 for the float, saves neither value and shows the error
        // toast.
        try {
            mSharePre.save(Float.parseFloat(mEtLj.getText().toString()), Integer.parseInt(mEtJd.getText().toString()));
            Toast.makeText(SettingActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(SettingActivity.this, "请检查数据设置是是否正确！", Toast.LENGTH_SHORT).show();
        }
    }
}
