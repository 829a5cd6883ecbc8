/*
 * Robolectric tests of scanning and connecting, run against BikeControllers that advertise in
 * setup. They cover which controllers are listed, the scan toggle and its ten-second limit, and
 * the advertisement shown on a long press. They also cover what stops a scan and what restarts it,
 * which characteristic takes commands, and how a connect and a drop show on the state page and the
 * scan screen.
 */
package com.evdevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evdevio.bean.LeDevice;
import com.evdevio.bicyclet.R;
import com.evdevio.ui.MainActivity;
import com.evdevio.ui.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import standin.BikeController;

@RunWith(RobolectricTestRunner.class)
public class ScanAndConnectTest {
    private static final String MAC = "C4:7F:0E:12:34:56";
    private BikeController controller;

    @Before
    public void phone() {
        Phone.ready();
        // Kept for the checks that need the controller itself: alsoOffers, received and drop.
        // Other-Bike also advertises but must never be listed.
        controller = BikeController.inRange("XinDa-666", MAC);
        BikeController.inRange("Other-Bike", "11:22:33:44:55:66");
    }

    private ScanActivity openScan() {
        // Each call starts a new MainActivity and taps tv_connect on its state page to open the
        // scan screen.
        return Phone.openScan(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.tv_connect);
    }

    @Test
    public void listsEachControllerOnceAndTheToggleStopsAndStartsTheScanForTenSeconds() {
        ScanActivity scan = openScan();
        ListView list = scan.findViewById(R.id.listView1);
        ToggleButton toggle = scan.findViewById(R.id.tBtn_scan);
        // Two controllers are advertising, but only the XinDa-666 one may be listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(MAC, ((LeDevice) list.getAdapter().getItem(0)).getMac());
        assertTrue(toggle.isChecked());

        // Unchecking stops the scan and hides the progress bar; checking again scans anew, and the
        // same controller still makes a single row.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertEquals(View.GONE, scan.findViewById(R.id.progressBar1).getVisibility());
        toggle.performClick();
        Phone.idle();
        assertEquals(1, list.getAdapter().getCount());
        // A scan runs for ten seconds: after 9 the toggle is still on, and the next second turns
        // it off.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(toggle.isChecked());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(toggle.isChecked());
    }

    @Test
    public void aLongPressShowsTheAdvertisement() {
        ListView list = openScan().findViewById(R.id.listView1);
        // The dialog shows the MAC, the raw record in hex, then LeScanRecord's lines. 02 is a
        // length covering type 01 and the data byte 06, hence "Flags: 06"; 0A (ten) covers type 09
        // and nine name bytes, hence the complete name.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(MAC + "\n\n[02 01 06 0A 09 58 69 6E 44 61 2D 36 36 36]\n\n"
                        + "Flags: 06\nComplete Local Name: XinDa-666\n",
                ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void bluetoothOffLocationDeniedOrGpsOffEachStopTheScan() {
        // Each of the three cases changes one condition from the one before and opens a new scan
        // screen; here Bluetooth off must give the please_open_blue toast and an unchecked toggle.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ScanActivity scan = openScan();
        assertEquals(scan.getString(R.string.please_open_blue), ShadowToast.getTextOfLatestToast());
        assertFalse(((ToggleButton) scan.findViewById(R.id.tBtn_scan)).isChecked());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Once the location permission is denied, the scan screen must ask for
        // ACCESS_FINE_LOCATION.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        scan = openScan();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS off, the scan screen must show the gpsNotifyMsg alert and list nothing.
        shadowOf((LocationManager) scan.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        scan = openScan();
        assertEquals(scan.getString(R.string.gpsNotifyMsg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ((ListView) scan.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void aScanStoppedWhileBluetoothOrGpsIsOffStartsAgainOnceTheyAreOn() {
        ScanActivity scan = openScan();
        ToggleButton toggle = scan.findViewById(R.id.tBtn_scan);
        // Bluetooth goes off during a scan and the ten seconds run out; once it is back on, one
        // tap on the toggle must scan again, with the progress bar shown.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        toggle.performClick();
        Phone.idle();
        assertTrue(toggle.isChecked());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.progressBar1).getVisibility());

        LocationManager location = (LocationManager) scan.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, the user confirms the alert, then the screen is paused and resumed with
        // GPS on, as when leaving and coming back. The alert must then be gone and the controller
        // listed.
        ActivityController<ScanActivity> gps = Robolectric.buildActivity(ScanActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        gps.pause();
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.resume();
        Phone.idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, ((ListView) gps.get().findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void aControllerWithAnotherCharacteristicTakesCommandsOnFfe1() {
        // The controller also offers ffe2, yet tapping tv_lock on page 1 must send it exactly one
        // write whose byte at index 4 is 0x21.
        controller.alsoOffers(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"));
        MainActivity main = Phone.connect().get();
        Phone.tab(main, 1);
        Phone.visible(main, R.id.tv_lock).performClick();
        Phone.idle();
        assertEquals(1, controller.received().size());
        assertEquals(0x21, controller.received().get(0)[4]);
    }

    @Test
    public void connectsThenShowsTheDropOnTheStatusHeaderAndTheScanScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the row and confirming must show rl_connect with the connecting text, toast the
        // MAC with scan_connected, close the scan screen, and turn the state page green.
        ScanActivity scan = Phone.openScan(main, R.id.tv_connect);
        shadowOf((ListView) scan.findViewById(R.id.listView1)).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.rl_connect).getVisibility());
        assertEquals("正在连接 " + MAC + "设备...", ((TextView) scan.findViewById(R.id.tv_connect)).getText().toString());
        assertEquals(MAC + " " + main.getString(R.string.scan_connected), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertState(main, "已连接", R.drawable.shape_round_green);

        // A second scan screen stays open while the controller drops. The state page must turn red
        // with the disconnected toast, and the scan screen must switch from rl_connect back to its
        // list in ll_scan.
        scan = Phone.openScan(main, R.id.tv_connect);
        controller.drop();
        Phone.idle();
        assertState(main, "未连接", R.drawable.shape_round_red);
        assertEquals(MAC + " " + main.getString(R.string.scan_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ll_scan).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.rl_connect).getVisibility());
    }

    /**
     * The dot is checked by the drawable resource it was created from, together with the state
     * text beside it.
     */
    private static void assertState(MainActivity main, String text, int drawable) {
        assertEquals(text, ((TextView) Phone.visible(main, R.id.tv_connect_state)).getText().toString());
        ImageView dot = (ImageView) Phone.visible(main, R.id.iv_connect_state);
        assertEquals(drawable, shadowOf(dot.getDrawable()).getCreatedFromResId());
    }
}
