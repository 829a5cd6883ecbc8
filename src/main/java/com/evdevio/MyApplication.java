/*
 * Sets up process-wide state when the app starts: it keeps itself in a static field for
 * getInstance, creates a directory on external storage if it is missing, then configures the
 * FastBle manager and Bugly crash reporting.
 */
package com.evdevio;

import android.app.Application;

import com.clj.fastble.BleManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class MyApplication  extends Application {

    private static MyApplication instance;
    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance(){return instance;}

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        File file = new File("/mnt/sdcard/xcm");
        if (!file.exists()) {
            file.mkdirs();
        }
        BleManager.getInstance().init(this);
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
