package com.evdevio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdevio.bicyclet.R;
import com.evdevio.ble.BicBleManager;
import com.evdevio.ui.MainActivity;
import com.evdevio.ui.ScanActivity;
import com.flyco.tablayout.CommonTabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The phone the app runs on, and what a test needs to look at it. */
public final class Phone {
    private Phone() {
    }

    /** BLE present, Bluetooth on, fine location granted and GPS on; BicBleManager anew, as in a new process. */
    public static void ready() {
        ReflectionHelpers.setStaticField(BicBleManager.class, "mBleManager", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Starts the app, opens the scan screen from the state page's tv_connect, taps the first
     * controller found and confirms: the app is then connected to it.
     */
    public static ActivityController<MainActivity> connect() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        ScanActivity scan = openScan(main, R.id.tv_connect);
        ListView list = scan.findViewById(R.id.listView1);
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return app;
    }

    /** Taps the view with this id on the visible page and starts the screen it asks for. */
    public static ScanActivity openScan(MainActivity main, int id) {
        idle();
        visible(main, id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        idle();
        return scan;
    }

    /** Taps the bottom tab at this position. */
    public static void tab(MainActivity main, int position) {
        CommonTabLayout tabs = main.findViewById(R.id.tl_main);
        ((View) tabs.getTitleView(position).getParent().getParent()).performClick();
        idle();
    }

    /** The view with this id on the page the pager shows. */
    public static View visible(MainActivity main, int id) {
        ViewPager pager = main.findViewById(R.id.vp_main);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView().findViewById(id);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws what the view shows into target/screens/name. */
    public static void screen(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
