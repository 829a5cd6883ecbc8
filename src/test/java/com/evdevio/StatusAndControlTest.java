package com.evdevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevio.bean.Trouble;
import com.evdevio.bicyclet.R;
import com.evdevio.db.TroubleDao;
import com.evdevio.ui.MainActivity;
import com.evdevio.ui.view.DashboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.BikeController;

@RunWith(RobolectricTestRunner.class)
public class StatusAndControlTest {
    private static final String MAC = "C4:7F:0E:12:34:56";
    private BikeController controller;
    private MainActivity main;

    @Before
    public void connected() {
        Phone.ready();
        controller = BikeController.inRange("XinDa-666", MAC);
        main = Phone.connect().get();
    }

    private String text(int id) {
        return ((TextView) Phone.visible(main, id)).getText().toString();
    }

    private void status(int faults, int gear, int speed, int battery) {
        controller.sendStatus(faults, gear, speed, battery);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void statusFramesDriveTheDialBatteryGearAndFaultsAndStoreEachFault() {
        // 0b10001000 sets bits 7 and 3; the fault text lists bits from 7 downward, so 巡航 comes
        // before 电机故障, and each set bit is stored as one fault.
        status(0b10001000, 2, 300, 7);
        // 300 pulses a second, wheel 0.4 m, 23 pole pairs: 300 * 3600 * 2 * 0.4 * pi / 138 / 1000
        assertEquals(19, ((DashboardView) Phone.visible(main, R.id.dashboard_view)).getVelocity());
        ImageView battery = (ImageView) Phone.visible(main, R.id.iv_battery);
        assertEquals(R.drawable.energy_70, shadowOf(battery.getDrawable()).getCreatedFromResId());
        assertEquals("70%", text(R.id.tv_battery));
        assertEquals("二档", text(R.id.tv_dw));
        assertEquals("巡航\n电机故障\n", text(R.id.tv_trouble));
        assertEquals(2, new TroubleDao(main).getTroubles(MAC, 20).size());

        // An all-zero frame clears the fault text and brings the dial back to 0.
        status(0, 0, 0, 0);
        assertEquals("", text(R.id.tv_trouble));
        assertEquals(0, ((DashboardView) Phone.visible(main, R.id.dashboard_view)).getVelocity());
    }

    @Test
    public void everyFaultBitShowsInOrderAndUnknownGearOrBatteryValuesKeepOrClear() {
        // The second frame sends gear 5 and battery 11: the gear text keeps 四档 from the first
        // frame, while the battery falls to 0% and energy_0.
        status(0, 4, 0x0200, 10);
        // 0x0200 is low byte 0x00 and high byte 0x02, so 2 × 256 = 512 pulses, which works out to
        // about 33.57 km/h, shown as 33.
        status(0xFF, 5, 0x0200, 11);
        assertEquals("巡航\nNC1故障\nNC2故障\n刹车故障\n电机故障\n控制器故障\n转把故障\n欠压保护故障\n", text(R.id.tv_trouble));
        // All eight stored faults come from the second frame, one per bit, since the first frame
        // had none.
        assertEquals(8, new TroubleDao(main).getTroubles(MAC, 20).size());
        assertEquals("四档", text(R.id.tv_dw));
        assertEquals("0%", text(R.id.tv_battery));
        ImageView battery = (ImageView) Phone.visible(main, R.id.iv_battery);
        assertEquals(R.drawable.energy_0, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // the high speed byte alone: 512 * 3600 * 2 * 0.4 * pi / 138 / 1000
        assertEquals(33, ((DashboardView) Phone.visible(main, R.id.dashboard_view)).getVelocity());
    }

    @Test
    public void aDropWhileTheDialStillMovesTakesItToZero() {
        DashboardView dial = (DashboardView) Phone.visible(main, R.id.dashboard_view);
        controller.sendStatus(0, 1, 300, 5);
        // Runs main-looper tasks one by one and stops at the first that makes the dial nonzero, so
        // the drop lands while the dial is still moving.
        while (dial.getVelocity() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        controller.drop();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, dial.getVelocity());
    }

    @Test
    public void eachControlSendsItsCommand() {
        Phone.tab(main, 1);
        // buttons and commands are parallel arrays; tv_findCar sends 0x24 and tv_start 0x23, so
        // the codes do not follow button order.
        int[] buttons = {R.id.tv_lock, R.id.tv_unlock, R.id.tv_findCar, R.id.tv_start, R.id.tv_mute};
        byte[] commands = {0x21, 0x22, 0x24, 0x23, 0x25};
        for (int i = 0; i < buttons.length; i++) {
            // Clearing toasts each round keeps the success toast of an earlier button from passing
            // this button's check.
            ShadowToast.reset();
            Phone.visible(main, buttons[i]).performClick();
            Phone.idle();
            byte[] frame = controller.received().get(controller.received().size() - 1);
            // Byte 16 is the XOR of bytes 3 to 15; byte 4 is the only nonzero one among them, so
            // the check byte equals the command, e.g. 0x21 for tv_lock.
            byte[] expected = {(byte) 0xAA, (byte) 0xAA, 0x3A, 0, commands[i], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, commands[i]};
            assertArrayEquals(expected, frame);
            assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void whileMovingOrOfflineTheControlsRefuseAndWriteNothing() {
        status(0, 1, 300, 5);
        Phone.tab(main, 1);
        // The frame count before the clicks must be unchanged at the end, so neither refused click
        // wrote anything.
        int written = controller.received().size();
        Phone.visible(main, R.id.tv_lock).performClick();
        Phone.idle();
        assertEquals("速度为0，写入设备识别，稍后再试！", ShadowToast.getTextOfLatestToast());

        // After drop() and two idle seconds the app treats the controller as disconnected and
        // refuses with a different toast.
        controller.drop();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Phone.visible(main, R.id.tv_lock).performClick();
        Phone.idle();
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
        assertEquals(written, controller.received().size());
    }

    @Test
    public void theFaultListShowsTheNewestStoredFaultsOfTheControllerWhenItsTabOpens() {
        // Bit 0 gives 欠压保护故障 and bit 2 gives 控制器故障. The second frame's fault is the newest, so it
        // is item 0 of the list and also what getTroubles(MAC, 1) returns.
        status(0b00000001, 1, 0, 5);
        status(0b00000100, 1, 0, 5);
        Phone.tab(main, 1);
        ListView list = (ListView) Phone.visible(main, R.id.lv_trouble);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("控制器故障", ((Trouble) list.getAdapter().getItem(0)).getTrouble());
        assertEquals("欠压保护故障", ((Trouble) list.getAdapter().getItem(1)).getTrouble());
        List<Trouble> stored = new TroubleDao(main).getTroubles(MAC, 1);
        assertEquals("控制器故障", stored.get(0).getTrouble());
    }
}
