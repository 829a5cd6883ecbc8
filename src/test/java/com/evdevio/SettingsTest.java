/*
 * Tests the settings tab against one BikeController in range. Each test starts connected with tab
 * 2 open and finds the spinners by walking the group container. It taps the read, send or reset
 * button, then checks what the spinners show, which toast appears and which frames the controller
 * received. The controller's 26 setting bytes are the state the tests share with the app: tests
 * fill them from SETTINGS before a read and compare them after a send. written() counts frames of
 * one type, which shows how often each half was written. The last test saves wheel values in
 * SettingActivity and checks that the speed dial uses them.
 */
package com.evdevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdevio.bean.ItemValue;
import com.evdevio.bicyclet.R;
import com.evdevio.ble.BicBleManager;
import com.evdevio.ble.BleEventListener;
import com.evdevio.db.SharePre;
import com.evdevio.ui.MainActivity;
import com.evdevio.ui.SettingActivity;
import com.evdevio.ui.view.DashboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.BikeController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** 48V with 按键循环3档, gear speeds, 40.0, 0, 60 and +1, 50%; then the second block. */
    private static final byte[] SETTINGS = {
            0x12, 51, 64, 76, 89, 102, 115, (byte) 128, (byte) 140, 80, 0, (byte) 0xA8, 64,
            3, (byte) 0xFE, 13, (byte) 140, 0, 0x42, (byte) 0xFB, (byte) 130, 0, 2, 102, 0x5D, 0};
    /**
     * The one controller in range: tests write its settings() array directly, and its received()
     * list holds every frame the app wrote, which written() counts.
     */
    private BikeController controller;
    /**
     * Kept so the leave-the-app test can pause, stop and destroy the activity and then replace it
     * with a new one.
     */
    private ActivityController<MainActivity> app;
    private MainActivity main;

    /**
     * The controller is put in range before the app is connected, and tab 2 is opened last, so the
     * layout with ll_group_container and the read, send and reset buttons is what the tests find.
     */
    @Before
    public void settingsPage() {
        Phone.ready();
        controller = BikeController.inRange("XinDa-666", "C4:7F:0E:12:34:56");
        app = Phone.connect();
        main = app.get();
        Phone.tab(main, 2);
    }

    /** Each spinner of the page by its label; of two equal labels the first. */
    private Map<String, Spinner> spinners() {
        // A LinkedHashMap keeps page order, top group first, so two positions() lists can be
        // compared item by item; putIfAbsent keeps the first spinner when a label repeats.
        Map<String, Spinner> spinners = new LinkedHashMap<>();
        ViewGroup groups = (ViewGroup) Phone.visible(main, R.id.ll_group_container);
        for (int g = 0; g < groups.getChildCount(); g++) {
            // A group's child 0 is its head (icon, then title) and child 1 the container of rows;
            // each row holds the label at 0 and its spinner at 1, so a layout that moves these
            // makes the casts fail.
            ViewGroup rows = (ViewGroup) ((ViewGroup) groups.getChildAt(g)).getChildAt(1);
            for (int r = 0; r < rows.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(r);
                spinners.putIfAbsent(((TextView) row.getChildAt(0)).getText().toString(), (Spinner) row.getChildAt(1));
            }
        }
        return spinners;
    }

    private String shown(String label) {
        // A label that is not on the page gives null from the map, and so a NullPointerException
        // here.
        return ((ItemValue) spinners().get(label).getSelectedItem()).name;
    }

    /**
     * One selected position per distinct label, in page order, so a list taken before an action
     * equals one taken after only when none of those spinners moved.
     */
    private List<Integer> positions() {
        List<Integer> positions = new ArrayList<>();
        for (Spinner spinner : spinners().values()) {
            positions.add(spinner.getSelectedItemPosition());
        }
        return positions;
    }

    private void tap(int id) {
        Phone.visible(main, id).performClick();
        Phone.idle();
    }

    private int written(int type) {
        int count = 0;
        for (byte[] frame : controller.received()) {
            // frame[2] is a signed byte compared as an int, so only types 0x00 to 0x7F can be
            // counted, as 0x1A and 0x2A are; 0xA3 would be compared as -93.
            count += frame[2] == type ? 1 : 0;
        }
        return count;
    }

    @Test
    public void showsNineGroupsWithIconsTitlesAndSpinnersAtTheirDefaults() {
        ViewGroup groups = (ViewGroup) Phone.visible(main, R.id.ll_group_container);
        assertEquals(9, groups.getChildCount());
        // Index 2 is the third group; its head holds the icon first and the title second.
        ViewGroup head = (ViewGroup) ((ViewGroup) groups.getChildAt(2)).getChildAt(0);
        assertEquals(R.mipmap.setting_item3, shadowOf(((ImageView) head.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals("电压", ((TextView) head.getChildAt(1)).getText().toString());
        assertEquals(25, spinners().size()); // 29 spinners, the four gear speeds twice
        assertEquals("48V/60V兼容异速比", shown("额定电压"));
        assertEquals("软欠压", shown("欠压方式"));
        assertEquals("2V", shown("软欠压进入点"));
        assertEquals("41.0", shown("低压欠压"));
        assertEquals("50%", shown("限速速度"));
    }

    @Test
    public void readSetsEverySpinnerToTheBytesTheControllerHolds() {
        // All 26 setting bytes are filled before the read, so the 0xA1 and 0xA2 answers carry both
        // blocks of SETTINGS.
        System.arraycopy(SETTINGS, 0, controller.settings(), 0, 26);
        tap(R.id.btn_read);
        assertEquals("收到回读数据成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("48V", shown("额定电压"));
        assertEquals("按键循环3档", shown("档位模式"));
        assertEquals("40.0", shown("低压欠压"));
        assertEquals("无", shown("高压欠压"));
        assertEquals("60", shown("电机相位"));
        assertEquals("+1", shown("输出速率"));
        assertEquals("2-A-3", shown("电机匹配"));
        assertEquals("-5", shown("角速度差"));
        assertEquals("按键双欠压", shown("双欠压选择"));
        assertEquals("2.5V", shown("软欠压进入点"));
        assertEquals("模式二", shown("隐形限速"));
    }

    @Test
    public void sendWritesBothBlocksOnceAndTheControllerStoresWhatWasRead() {
        System.arraycopy(SETTINGS, 0, controller.settings(), 0, 26);
        tap(R.id.btn_read);
        // Zeroing the controller's bytes after the read means the later equality with SETTINGS
        // holds only if send wrote back what the spinners took from the read, 13 bytes in the 0x1A
        // frame and 13 in the 0x2A frame.
        Arrays.fill(controller.settings(), (byte) 0);
        tap(R.id.btn_send);
        // The second tap must add no further 0x1A or 0x2A frame, as the counts at the end check.
        tap(R.id.btn_send);
        // Three seconds of main-looper time let the writes and the 0xA4 answer arrive before the
        // toast is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("设置数据成功！", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(SETTINGS, controller.settings());
        // Ten more seconds give any repeat of the cycle time to show; each block type must still
        // have been written exactly once.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, written(0x1A));
        assertEquals(1, written(0x2A));
    }

    @Test
    public void statusAndSettingFramesReachTheListenersWhileAWriteAnswerGoesToItsCommand() {
        List<Byte> heard = new ArrayList<>();
        // Registered on the BicBleManager singleton; it records only byte 2, the frame type, of
        // each frame passed to listeners.
        BicBleManager.getInstance().registerBleEventListener(new BleEventListener() {
            public void onReceiveData(String address, byte[] data) {
                heard.add(data[2]);
            }

            public void onConnected(String address) {
            }

            public void onDisconnect(String address) {
            }

            public void onServicesDiscovered(String address) {
            }
        });
        // Frames come in this order: one 0xA3 status, the 0xA1 and 0xA2 answers to the read, then
        // the 0xA4 answer to the 0x2A write. The expected list ends at 0xA2, so 0xA4 must not
        // reach listeners, though the success toast still shows.
        controller.sendStatus(0, 1, 0, 5);
        tap(R.id.btn_read);
        tap(R.id.btn_send);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The expected values are cast to byte because heard holds Byte objects and List.equals
        // compares the boxed values; an Integer 0xA3 would never equal them.
        assertEquals(Arrays.asList((byte) 0xA3, (byte) 0xA1, (byte) 0xA2), heard);
        assertEquals("设置数据成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSilentControllerGetsThreeWritesAndThenTheCycleStops() {
        controller.setSilent(true);
        tap(R.id.btn_send);
        // Exactly three frames of each block type after sixty seconds mean three attempts and then
        // none, with no success toast.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(3, written(0x1A));
        assertEquals(3, written(0x2A));
        assertFalse("设置数据成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingTheAppEndsItsWriteCycleAndALateAnswerFindsNoScreen() {
        tap(R.id.btn_send);
        // The activity is destroyed right after the tap; by the check ten seconds later no 0x2A
        // frame has been written.
        app.pause().stop().destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, written(0x2A));

        // The fresh activity is built with Robolectric directly, not through Phone.connect, and
        // tab 2 is opened again before the second send.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
        Phone.tab(main, 2);
        tap(R.id.btn_send);
        // Runs main-looper tasks one at a time and stops right after the first 0x2A frame is
        // written, so the controller's 0xA4 answer is still queued when the next line destroys the
        // activity; the loop relies on that frame coming from queued tasks alone.
        while (written(0x2A) == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        app.pause().stop().destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Still one 0x2A frame: the answer that arrived after destroy led to no further write.
        assertEquals(1, written(0x2A));
    }

    @Test
    public void resetReturnsEverySpinnerToItsDefault() {
        // Defaults are taken before any read; the read must move at least one spinner, or the
        // reset check below would prove nothing.
        List<Integer> defaults = positions();
        System.arraycopy(SETTINGS, 0, controller.settings(), 0, 26);
        tap(R.id.btn_read);
        assertFalse(defaults.equals(positions()));
        tap(R.id.btn_reset);
        assertEquals(defaults, positions());
        assertEquals("恢复默认成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRatedVoltageFitsTheDependentLists() {
        Map<String, Spinner> spinners = spinners();
        // No idle follows setSelection, so the dependent spinners must already be updated when it
        // returns.
        spinners.get("额定电压").setSelection(2);
        assertFalse(spinners.get("高压过压保护").isEnabled());
        assertEquals("无", shown("高压过压保护"));
        assertEquals(1, spinners.get("高压欠压").getAdapter().getCount());
        assertEquals(1, spinners.get("ABS高压限压").getAdapter().getCount());
        assertEquals("51.0", shown("低压欠压"));
        assertEquals("74.0", ((ItemValue) spinners.get("低压过压保护").getAdapter().getItem(1)).name);

        // Position 6 enables 高压欠压 again, and 低压欠压 returns to the 41.0 it shows by default.
        spinners.get("额定电压").setSelection(6);
        assertTrue(spinners.get("高压欠压").isEnabled());
        assertEquals("41.0", shown("低压欠压"));
        assertEquals("51.0", shown("高压欠压"));
        assertEquals("72.0", ((ItemValue) spinners.get("ABS高压限压").getAdapter().getItem(0)).name);
    }

    @Test
    public void wheelSettingsSaveGoodValuesOnlyAndTheSpeedUsesThem() {
        // Robolectric records the started intent instead of opening the activity, so the test
        // builds SettingActivity from that intent.
        tap(R.id.tv_setting);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        EditText lj = setting.findViewById(R.id.et_lj);
        EditText jd = setting.findViewById(R.id.et_jd);
        assertEquals("0.4", lj.getText().toString());
        assertEquals("23", jd.getText().toString());

        // One bad field rejects the whole save: jd is empty, so the stored lj stays 0.4 although
        // 0.5 was typed.
        lj.setText("0.5");
        jd.setText("");
        setting.findViewById(R.id.btn_submit).performClick();
        assertEquals("请检查数据设置是是否正确！", ShadowToast.getTextOfLatestToast());
        assertEquals(0.4f, new SharePre(setting).getLj(), 0);

        // With jd valid the same lj of 0.5 is saved along with 20, which the speed check below
        // depends on.
        jd.setText("20");
        setting.findViewById(R.id.btn_submit).performClick();
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());

        Phone.tab(main, 0);
        controller.sendStatus(0, 1, 300, 5);
        // The divisor 120 is six times the 20 just saved, as 138 is for the default 23; 300 · 3600
        // · 2 · 0.5 · π / 120 / 1000 ≈ 28.27, shown as 28.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // 300 * 3600 * 2 * 0.5 * pi / 120 / 1000
        assertEquals(28, ((DashboardView) Phone.visible(main, R.id.dashboard_view)).getVelocity());
    }
}
