/*
 * Robolectric tests of the main screen at start: the three bottom tabs and their pages, plus the
 * two ways start stops short, when the phone has no BLE and when Bluetooth is off. Each test
 * starts from the fully able phone that Phone.ready sets up and changes only the one condition it
 * checks.
 */
package com.evdevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evdevio.bicyclet.R;
import com.evdevio.ui.MainActivity;
import com.flyco.tablayout.CommonTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void phone() {
        Phone.ready();
    }

    @Test
    public void opensWithThreeTabsAndATabTapShowsItsPage() {
        // setup() takes the activity through create, start and resume, so the tabs and the first
        // page exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonTabLayout tabs = main.findViewById(R.id.tl_main);
        ViewPager pager = main.findViewById(R.id.vp_main);
        String[] titles = main.getResources().getStringArray(R.array.main_array_individual);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTitleView(i).getText().toString());
        }
        // Page 0 must be the one shown at launch; if tv_trouble is not on it, getId throws and the
        // test fails.
        assertEquals(R.id.tv_trouble, Phone.visible(main, R.id.tv_trouble).getId());

        // Tapping the tab must also move the pager, and btn_read is then looked up on page 2.
        Phone.tab(main, 2);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(Phone.visible(main, R.id.btn_read) instanceof TextView);
    }

    @Test
    public void withoutBleItSaysSoAndCloses() {
        // Turns off the BLE feature that Phone.ready turned on; during setup the activity must
        // toast ble_not_supported and finish itself.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void asksToSwitchBluetoothOnWhileItIsOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the adapter off, setup must start the request-enable action; only the next started
        // intent's action is checked.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
    }
}
