/*
 * Hosts the three main pages, state, remote control and settings, as fragments in a pager with a
 * bottom tab bar. onCreate first checks for Bluetooth LE support and an adapter, finishing the
 * activity when either is missing. It then builds the fragments, tab entries and adapter in
 * findViews and wires the tabs. Tab taps move the pager and page changes move the tab highlight,
 * so both stay on one index, and each resume asks the user to turn Bluetooth on while it is off.
 */
package com.evdevio.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.evdevio.bean.TabEntity;
import com.evdevio.bicyclet.R;
import com.evdevio.ui.fragment.ControlFragment;
import com.evdevio.ui.fragment.SettingFragment;
import com.evdevio.ui.fragment.StateFragment;
import com.evdevio.ui.view.CustomViewPager;

import java.util.ArrayList;

/**
 * 首页框架
 */
public class MainActivity extends BleBaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {


    private CommonTabLayout tlMain;

    /**
     * 底部标签标题
     */
    private String[] mTabTitles = {"状态", "遥控", "参数设置"};
    /**
     * Entry i in both icon arrays goes with title i and fragment i; findViews reads all three by
     * the same index, so they must keep the same order.
     */
    private int[] mTabUnselectedIcons = {R.mipmap.tab_icon_state_nor, R.mipmap.tab_icon_remote_nor,
            R.mipmap.tab_icon_setting_nor};
    private int[] mTabSelectedIcons = {R.mipmap.tab_icon_state_pre,
            R.mipmap.tab_icon_remote_pre, R.mipmap.tab_icon_setting_pre};
    /**
     * 底部标签列表
     */
    private ArrayList<CustomTabEntity> tabList = new ArrayList<>();
    private CustomViewPager vpMain;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * fragment列表（状态、遥控、设置）
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCreate(Bundle savedInstanceState) {
        // The hardware checks run before the pages are built, and they set mBluetoothAdapter,
        // which onResume reads again.
        super.onCreate(savedInstanceState);
        checkBLEFeature();
        findViews();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_main;
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkBLEFeature() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        // The adapter comes from the system BluetoothManager; a null adapter means the device has
        // no Bluetooth and gets the same toast-and-finish treatment.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void findViews() {
        tlMain = findViewById(R.id.tl_main);
        vpMain = findViewById(R.id.vp_main);

        // Replaces the built-in titles with the string array resource; the loop below indexes the
        // three-entry icon arrays up to this array's length, so the resource must not hold more
        // than three titles.
        mTabTitles = getResources().getStringArray(R.array.main_array_individual);
        fragmentList.add(StateFragment.newInstance());
        fragmentList.add(ControlFragment.newInstance());
        fragmentList.add(SettingFragment.newInstance());

        for (int i = 0; i < mTabTitles.length; i++) {
            tabList.add(new TabEntity(mTabTitles[i], mTabSelectedIcons[i],
                    mTabUnselectedIcons[i]));
        }
        // Keeps pages within one step of the current page attached; while page 0 shows, page 2
        // stays detached until the user moves closer to it.
        vpMain.setOffscreenPageLimit(1);
        vpMain.setScroll(false);
        // Behavior 0 is the legacy BEHAVIOR_SET_USER_VISIBLE_HINT mode: every fragment the pager
        // keeps is resumed, and visibility is signalled through setUserVisibleHint.
        vpMain.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), 0));

        initTab();
    }

    /**
     * Serves the prebuilt fragments from fragmentList instead of creating new ones, so page i maps
     * to fragment i as added in findViews.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }

    private void initTab() {
        tlMain.setTabData(tabList);
        // Both a first tap and a repeated tap move the pager to the tapped index.
        tlMain.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vpMain.setCurrentItem(position);

            }

            @Override
            public void onTabReselect(int position) {
                vpMain.setCurrentItem(position);
            }
        });

        // The reverse link: whenever the pager lands on a page, the tab bar highlights the same
        // index.
        vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tlMain.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vpMain.setCurrentItem(0);
    }


    /**
     * RadioGroup选中状态监听
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so while Bluetooth stays off the system enable prompt reappears
        // each time this screen returns to the front.
        if (!mBluetoothAdapter.isEnabled()) {
            // 开启蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2);
        }
    }

    @Override
    public void onClick(View view) {

    }
}
