/*
 * Builds a controller settings page from nine groups of dropdowns, each tied to an integer label
 * id, and moves their selections to and from a connected BLE device as raw bytes. mSpinnerGroups
 * maps every label id to its group, and getValue, setValue and getSpinner all resolve spinners
 * through it. Pressing send starts a timed retry cycle that writes two packets built from the
 * current selections. Packets tagged 0xa1 and 0xa2 from the device are split back into the same
 * spinners. The rated voltage dropdown drives dyChanged, which swaps the option lists and
 * enablement of the voltage protection dropdowns; it runs at start, on readback, on reset and
 * whenever that selection changes.
 */
package com.evdevio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdevio.bean.DataBuilder;
import com.evdevio.bean.ItemValue;
import com.evdevio.bean.LeDevice;
import com.evdevio.bean.SettingItem;
import com.evdevio.bean.SpinnerItem;
import com.evdevio.bicyclet.R;
import com.evdevio.ble.BicBleManager;
import com.evdevio.ble.data.CmdCallBack;
import com.evdevio.ble.data.ConvertUtils;
import com.evdevio.ui.ScanActivity;
import com.evdevio.ui.SettingActivity;
import com.evdevio.ui.view.FormViewBuilder;
import com.evdevio.ui.view.GroupView;
import com.evdevio.ui.view.SpinnerItemChangeLister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the change listener for every spinner group it builds (onItemChange) and as the click
 * listener for the five views wired in initViews (onClick).
 */
public class SettingFragment extends BleBaseFragment implements SpinnerItemChangeLister, View.OnClickListener {
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; the only thing posted to it is the send retry runnable.
     */
    final Handler handler = new Handler();
    /**
     * Holds the groups in the same order they are added to the container; resetData walks this
     * list, so a group left out of it would not be reset to its defaults.
     */
    private List<GroupView> mGroupViews = new ArrayList<>();
    /**
     * Retry loop for writing the settings. Each run reschedules itself 2000 ms ahead before
     * sending. With the initial delay from trySendData, writes go out at about 2 s, 4 s and 6 s.
     * The run at 8 s sees mSendTryCount == 3 and gives up. Only onSuccess(sn, data) of the 0x2A
     * packet, or onDestroy, ends the loop earlier.
     */
    Runnable mSendDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSendTryCount == 3) {
                handler.removeCallbacks(this);
                // Clearing both fields lets the next press of send start a fresh cycle counted
                // from zero; without mUploading = false, trySendData would ignore every later
                // press.
                mSendTryCount = 0;
                mUploading = false;
                return;
            }
            // Queuing the next attempt before sending means a 0x2A success arriving in between
            // finds it pending and cancels it with removeCallbacks.
            handler.postDelayed(this, 2000);
            sendData();
            // Counted after the send, so the log line in sendData shows 0, 1 and 2 for the three
            // attempts.
            mSendTryCount++;
        }
    };

    private GroupView mGroupBase;
    /**
     * Label ids, 1 through 29 and all distinct, used both as SettingItem ids and as keys of
     * mSpinnerGroups; a repeated id would overwrite the earlier map entry. Names ending in _1, _2
     * or _3 share one packet byte: each holds a bit field, sendData ORs them together and
     * onDeviceReceiveData splits them apart with masks.
     */
    public static final int EEBUF34_1 = 1;
    public static final int EEBUF29_1 = 2;
    public static final int EEBUF39 = 3;
    private GroupView mGroupElectric;
    public static final int EEBUF44 = 4;
    public static final int EEBUF45 = 5;
    public static final int EEBUF34_2 = 6;
    private GroupView mGroupVoltage;
    public static final int EEBUF16_1 = 7;
    public static final int EEBUF42 = 8;
    public static final int EEBUF43 = 9;
    public static final int EEBUF30 = 10;
    public static final int EEBUF31 = 11;
    public static final int EEBUF29_2 = 12;
    public static final int EEBUF29_3 = 13;
    public static final int EEBUF46 = 14;
    public static final int EEBUF47 = 15;
    private GroupView mGroupSpeedLimit;
    public static final int EEBUF48 = 17;
    public static final int EEBUF49 = 16;
    private GroupView mGroupGear;
    public static final int EEBUF16_2 = 18;
    public static final int EEBUF17 = 19;
    public static final int EEBUF18 = 20;
    public static final int EEBUF19 = 21;
    public static final int EEBUF20 = 22;
    public static final int EEBUF21 = 23;
    public static final int EEBUF22 = 24;
    public static final int EEBUF23 = 25;
    public static final int EEBUF24 = 26;
    private GroupView mGroupLowSpeed;
    private GroupView mGroupHighSpeed;
    private GroupView mGroupBackCarSpeed;
    public static final int EEBUF36 = 27;
    private GroupView mGroupCurrent;
    public static final int EEBUF37 = 28;
    public static final int EEBUF38 = 29;
    private Button mBtnSend;
    private Button mBtnRead;
    private Button mBtnReset;
    private View mContentView;
    /**
     * Attempts made in the current send cycle; the retry runnable raises it after each send and
     * stops at 3, and the 0x2A success callback resets it.
     */
    public int mSendTryCount;
    /**
     * True from trySendData until the cycle ends by success or after three attempts; while it is
     * set, further send presses are ignored.
     */
    public boolean mUploading;
    /**
     * Filled in initViews with one entry per label id. Every lookup helper calls get(labelId) and
     * dereferences the result directly, so an id that was never put here fails with a
     * NullPointerException.
     */
    private Map<Integer, GroupView> mSpinnerGroups = new HashMap<>();

    public SettingFragment() {
    }

    /**
     * Arguments are set to null; the views, groups and label map are all built later in
     * onCreateView.
     */
    public static Fragment newInstance() {
        SettingFragment mFragment = new SettingFragment();
        mFragment.setArguments(null);
        return mFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        mContentView = inflater.inflate(R.layout.fragment_setting, container, false);

        // initViews looks up the buttons and the group container inside mContentView, so it must
        // run after inflation.
        initViews();
        return mContentView;

    }

    /**
     * Builds the nine groups in a fixed order; each FormViewBuilder call gets the activity, an
     * icon, a numeric argument, a title, the items and this fragment as change listener, and the
     * group's label ids are then registered in mSpinnerGroups. The voltage group starts with the
     * lists that dyChanged uses for index 5, and the final dyChanged call replaces them to match
     * the selected rated voltage.
     */
    private void initViews() {
        mBtnSend = mContentView.findViewById(R.id.btn_send);
        mBtnRead = mContentView.findViewById(R.id.btn_read);
        mBtnReset = mContentView.findViewById(R.id.btn_reset);
        mBtnSend.setOnClickListener(this);
        mBtnRead.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);
        mContentView.findViewById(R.id.tv_setting).setOnClickListener(this);
        mContentView.findViewById(R.id.tv_connect).setOnClickListener(this);

        // EEBUF34_1 uses only the top bit of its shared byte, 0x00 or 0x80, which the 10000000
        // mask in onDeviceReceiveData isolates again. EEBUF29_1 likewise uses only bit 3 (0x08),
        // matched by the 00001000 mask on readback.
        mGroupBase = FormViewBuilder.builder(getActivity(),
                R.mipmap.setting_item1,
                80,
                "基础设置",
                new SettingItem[]{
                        new SettingItem(EEBUF34_1,
                                "电机相位")
                                .addValue(new ItemValue("120",
                                        ConvertUtils.bit2byte("00000000")))
                                .addValue(new ItemValue("60",
                                        ConvertUtils.bit2byte("10000000"))).setDefaultValue((byte) 0),
                        new SettingItem(EEBUF29_1,
                                "欠压方式")
                                .addValue(new ItemValue("正常欠压",
                                        ConvertUtils.bit2byte("00000000")))
                                .addValue(new ItemValue("软欠压",
                                        ConvertUtils.bit2byte("00001000"))).setDefaultValue(ConvertUtils.bit2byte("00001000")),
                        new SettingItem(EEBUF39,
                                "软启动", DataBuilder.getStart()).setDefaultValue((byte) 0)

                }, this);
        // Every item of a group is registered under its label id; an item added to a group without
        // a matching put here breaks getValue, setValue and getSpinner for it.
        mSpinnerGroups.put(EEBUF34_1, mGroupBase);
        mSpinnerGroups.put(EEBUF29_1, mGroupBase);
        mSpinnerGroups.put(EEBUF39, mGroupBase);


        // EEBUF34_2 options sit in bits 3 to 5 of the byte shared with EEBUF34_1, e.g. "+1" is
        // 00101000 = 0x28. Readback masks with 00111000, and sendData ORs it with EEBUF34_1's top
        // bit, so the "60" phase together with "+1" writes 0xA8.
        mGroupElectric = FormViewBuilder.builder(getActivity(),
                R.mipmap.setting_item2,
                80,
                "电机性能", new SettingItem[]{
                        new SettingItem(EEBUF44,
                                "电机匹配", DataBuilder.getMachineMatch()).setDefaultValue((byte) 0),
                        new SettingItem(EEBUF45,
                                "角速度差", DataBuilder.getAngularSpeed()).setDefaultValue((byte) 0),
                        new SettingItem(EEBUF34_2,
                                "输出速率")
                                .addValue(new ItemValue(
                                        "默认", ConvertUtils.bit2byte("00100000")))
                                .addValue(new ItemValue(
                                        "+1", ConvertUtils.bit2byte("00101000")))
                                .addValue(new ItemValue(
                                        "+2", ConvertUtils.bit2byte("00110000")))
                                .addValue(new ItemValue(
                                        "-1", ConvertUtils.bit2byte("00001000")))
                                .addValue(new ItemValue(
                                        "-2", ConvertUtils.bit2byte("00010000")))
                                .addValue(new ItemValue(
                                        "-3", ConvertUtils.bit2byte("00011000"))).setDefaultValue("100")
                }, this);
        mSpinnerGroups.put(EEBUF44, mGroupElectric);
        mSpinnerGroups.put(EEBUF45, mGroupElectric);
        mSpinnerGroups.put(EEBUF34_2, mGroupElectric);

        // EEBUF16_1 options occupy the high nibble, and their list positions are what dyChanged
        // switches on: positions 0 to 4 are the five single voltages 36V to 84V, positions 5 to 12
        // the eight combined entries. EEBUF29_2 options sit in bits 4 to 6, matching the 01110000
        // readback mask, and EEBUF29_3 is read back through the 00000111 mask.
        mGroupVoltage = FormViewBuilder.builder(getActivity(),
                R.mipmap.setting_item3,
                63,
                "电压", new SettingItem[]{
                        new SettingItem(EEBUF16_1, "额定电压")
                                .addValue(new ItemValue(
                                        "36V", ConvertUtils.bit2byte("00000000")))
                                .addValue(new ItemValue(
                                        "48V", ConvertUtils.bit2byte("00010000")))
                                .addValue(new ItemValue(
                                        "60V", ConvertUtils.bit2byte("00100000")))
                                .addValue(new ItemValue(
                                        "72V", ConvertUtils.bit2byte("00110000")))
                                .addValue(new ItemValue(
                                        "84V", ConvertUtils.bit2byte("01000000")))
                                .addValue(new ItemValue(
                                        "36V/48V兼容异速比", ConvertUtils.bit2byte("01010000")))
                                .addValue(new ItemValue(
                                        "48V/60V兼容异速比", ConvertUtils.bit2byte("01100000")))
                                .addValue(new ItemValue(
                                        "60V/72V兼容异速比", ConvertUtils.bit2byte("01110000")))
                                .addValue(new ItemValue(
                                        "72V/84V兼容异速比", ConvertUtils.bit2byte("10000000")))

                                .addValue(new ItemValue(
                                        "36V/48V兼容同速比", ConvertUtils.bit2byte("10010000")))
                                .addValue(new ItemValue(
                                        "48V/60V兼容同速比", ConvertUtils.bit2byte("10100000")))
                                .addValue(new ItemValue(
                                        "60V/72V兼容同速比", ConvertUtils.bit2byte("10110000")))
                                .addValue(new ItemValue(
                                        "72V/84V兼容同速比", ConvertUtils.bit2byte("11000000"))).setDefaultValue("01100000"),
                        new SettingItem(EEBUF42,
                                "低压过压保护", DataBuilder.getLowV(50)).setDefaultValue((byte) 0),
                        new SettingItem(EEBUF43,
                                "高压过压保护", DataBuilder.getHighV(62)).setDefaultValue((byte) 0),
                        new SettingItem(EEBUF30,
                                "低压欠压", DataBuilder.getLowV2(26, 33)).setDefaultValue(ConvertUtils.loUint16(62)),
                        new SettingItem(EEBUF31,
                                "高压欠压", DataBuilder.getHighV2(36, 45)).setDefaultValue(ConvertUtils.loUint16(82)),
                        new SettingItem(EEBUF29_2,
                                "双欠压选择")
                                .addValue(new ItemValue(
                                        "无", ConvertUtils.bit2byte("00000000")))
                                .addValue(new ItemValue(
                                        "拨档双欠压", ConvertUtils.bit2byte("00010000")))
                                .addValue(new ItemValue(
                                        "拨档双欠压限速", ConvertUtils.bit2byte("00100000")))
                                .addValue(new ItemValue(
                                        "按键双欠压", ConvertUtils.bit2byte("01010000")))
                                .addValue(new ItemValue(
                                        "按键双欠压限速", ConvertUtils.bit2byte("01100000"))).setDefaultValue("00010000"),
                        new SettingItem(EEBUF29_3,
                                "软欠压进入点")
                                .addValue(new ItemValue(
                                        "0.5V", ConvertUtils.loUint16(1)))
                                .addValue(new ItemValue(
                                        "1V", ConvertUtils.loUint16(2)))
                                .addValue(new ItemValue(
                                        "2V", ConvertUtils.loUint16(4)))
                                .addValue(new ItemValue(
                                        "2.5V", ConvertUtils.loUint16(5)))
                                .addValue(new ItemValue(
                                        "3V", ConvertUtils.loUint16(6)))
                                .addValue(new ItemValue(
                                        "3.5V", ConvertUtils.loUint16(7))).setDefaultValue(ConvertUtils.loUint16(4)),
                        new SettingItem(EEBUF46,
                                "ABS低压限压", DataBuilder.getAbsLowV(48)),
                        new SettingItem(EEBUF47,
                                "ABS高压限压", DataBuilder.getAbsHighV(60)),
                }, this);
        // All six spinners that dyChanged fetches (EEBUF42, 43, 30, 31, 46 and 47) belong to this
        // group, so getSpinner resolves each of them here.
        mSpinnerGroups.put(EEBUF16_1, mGroupVoltage);
        mSpinnerGroups.put(EEBUF42, mGroupVoltage);
        mSpinnerGroups.put(EEBUF43, mGroupVoltage);
        mSpinnerGroups.put(EEBUF30, mGroupVoltage);
        mSpinnerGroups.put(EEBUF31, mGroupVoltage);
        mSpinnerGroups.put(EEBUF29_2, mGroupVoltage);
        mSpinnerGroups.put(EEBUF29_3, mGroupVoltage);
        mSpinnerGroups.put(EEBUF46, mGroupVoltage);
        mSpinnerGroups.put(EEBUF47, mGroupVoltage);


        // EEBUF48 options are the two-bit patterns 00, 01 and 10 and go to the device as a whole
        // byte, second[9], not combined with any other item.
        mGroupSpeedLimit = FormViewBuilder.builder(getActivity(),
                R.mipmap.setting_item4,
                80,
                "限速",
                new SettingItem[]{
                        new SettingItem(EEBUF49,
                                "限速速度", DataBuilder.getSpeed()).setDefaultValue(ConvertUtils.loUint16(64)),

                        new SettingItem(EEBUF48,
                                "隐形限速")
                                .addValue(new ItemValue(
                                        "无", ConvertUtils.bit2byte("00")))
                                .addValue(new ItemValue(
                                        "模式一", ConvertUtils.bit2byte("01")))
                                .addValue(new ItemValue(
                                        "模式二", ConvertUtils.bit2byte("10"))).setDefaultValue("00"),

                }, this);
        mSpinnerGroups.put(EEBUF49, mGroupSpeedLimit);
        mSpinnerGroups.put(EEBUF48, mGroupSpeedLimit);

        // EEBUF16_2 options stay within the low nibble, which onDeviceReceiveData masks with
        // 00001111. sendData ORs them with EEBUF16_1's high nibble, e.g. 48V (0x10) with the
        // second gear option (0x01) gives first[0] = 0x11.
        mGroupGear = FormViewBuilder.builder(getActivity(),
                R.mipmap.setting_item5,
                120,
                "档位模式", new SettingItem[]{
                        new SettingItem(EEBUF16_2,
                                "档位模式")
                                .addValue(new ItemValue(
                                        "拨档3档+按键3档", ConvertUtils.bit2byte("00000000")))
                                .addValue(new ItemValue(
                                        "按键2档", ConvertUtils.bit2byte("00000001")))
                                .addValue(new ItemValue(
                                        "按键循环3档", ConvertUtils.bit2byte("00000010")))
                                .addValue(new ItemValue(
                                        "按键4档", ConvertUtils.bit2byte("00001000")))
                                .addValue(new ItemValue(
                                        "按键循环4档", ConvertUtils.bit2byte("00001001"))).setDefaultValue("0000"),
                }, this);
        mSpinnerGroups.put(EEBUF16_2, mGroupGear);


        // The low and high speed groups use the same option list and the same defaults for gears
        // one to four; their bytes are first[1] to first[4] and first[5] to first[8].
        mGroupLowSpeed = FormViewBuilder.builder(getActivity(),
                R.mipmap.setting_item6,
                70,
                "低压速度模式速度", new SettingItem[]{
                        new SettingItem(EEBUF17,
                                "一档速度", DataBuilder.getGearSpeed()).setDefaultValue(ConvertUtils.loUint16(102)),
                        new SettingItem(EEBUF18,
                                "二档速度", DataBuilder.getGearSpeed()).setDefaultValue(ConvertUtils.loUint16(128)),
                        new SettingItem(EEBUF19,
                                "三档速度", DataBuilder.getGearSpeed()).setDefaultValue(ConvertUtils.loUint16(140)),
                        new SettingItem(EEBUF20,
                                "四档速度", DataBuilder.getGearSpeed()).setDefaultValue(ConvertUtils.loUint16(128))

                }, this);
        mSpinnerGroups.put(EEBUF17, mGroupLowSpeed);
        mSpinnerGroups.put(EEBUF18, mGroupLowSpeed);
        mSpinnerGroups.put(EEBUF19, mGroupLowSpeed);
        mSpinnerGroups.put(EEBUF20, mGroupLowSpeed);

        mGroupHighSpeed = FormViewBuilder.builder(getActivity(),
                R.mipmap.setting_item7,
                70,
                "高压速度模式速度", new SettingItem[]{
                        new SettingItem(EEBUF21,
                                "一档速度", DataBuilder.getGearSpeed()).setDefaultValue(ConvertUtils.loUint16(102)),
                        new SettingItem(EEBUF22,
                                "二档速度", DataBuilder.getGearSpeed()).setDefaultValue(ConvertUtils.loUint16(128)),
                        new SettingItem(EEBUF23,
                                "三档速度", DataBuilder.getGearSpeed()).setDefaultValue(ConvertUtils.loUint16(140)),
                        new SettingItem(EEBUF24,
                                "四档速度", DataBuilder.getGearSpeed()).setDefaultValue(ConvertUtils.loUint16(128))

                }, this);
        mSpinnerGroups.put(EEBUF21, mGroupHighSpeed);
        mSpinnerGroups.put(EEBUF22, mGroupHighSpeed);
        mSpinnerGroups.put(EEBUF23, mGroupHighSpeed);
        mSpinnerGroups.put(EEBUF24, mGroupHighSpeed);

        // Reverse speed goes out as the last byte of the first packet, first[12], and comes back
        // in data[15].
        mGroupBackCarSpeed = FormViewBuilder.builder(getActivity(),
                R.mipmap.setting_item8,
                120,
                "倒车", new SettingItem[]{
                        new SettingItem(EEBUF36,
                                "倒车速度", DataBuilder.getSpeed()).setDefaultValue(ConvertUtils.loUint16(23))

                }, this);
        mSpinnerGroups.put(EEBUF36, mGroupBackCarSpeed);


        // Neither current item sets a default, so reset selects whatever getDefaultSelectIndex
        // gives for an item without an explicit one.
        mGroupCurrent = FormViewBuilder.builder(getActivity(),
                R.mipmap.setting_item9,
                80,
                "电流", new SettingItem[]{
                        new SettingItem(EEBUF37,
                                "限流", DataBuilder.getElectricLimit()),
                        new SettingItem(EEBUF38,
                                "相电流", DataBuilder.getXElectricLimit())

                }, this);
        mSpinnerGroups.put(EEBUF37, mGroupCurrent);
        mSpinnerGroups.put(EEBUF38, mGroupCurrent);

        // The order of these addView calls is the order of the groups inside the container.
        LinearLayout mContainer = mContentView.findViewById(R.id.ll_group_container);
        mContainer.addView(mGroupBase.view);
        mContainer.addView(mGroupElectric.view);
        mContainer.addView(mGroupVoltage.view);

        mContainer.addView(mGroupSpeedLimit.view);
        mContainer.addView(mGroupGear.view);
        mContainer.addView(mGroupLowSpeed.view);
        mContainer.addView(mGroupHighSpeed.view);
        mContainer.addView(mGroupBackCarSpeed.view);
        mContainer.addView(mGroupCurrent.view);

        mGroupViews.add(mGroupBase);
        mGroupViews.add(mGroupElectric);
        mGroupViews.add(mGroupVoltage);

        mGroupViews.add(mGroupSpeedLimit);
        mGroupViews.add(mGroupGear);
        mGroupViews.add(mGroupLowSpeed);
        mGroupViews.add(mGroupHighSpeed);
        mGroupViews.add(mGroupBackCarSpeed);
        mGroupViews.add(mGroupCurrent);
        // Run once at start so the voltage-dependent spinners match the rated voltage selected by
        // default rather than keeping the construction-time lists.
        dyChanged(getSpinner(EEBUF16_1).spinner.getSelectedItemPosition());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A write cycle still pending ends with the page.
        handler.removeCallbacks(mSendDataRunnable);
    }

    /**
     * Left empty: the page keeps its selections across connection changes.
     */
    @Override
    public void onDeviceConnected(LeDevice leDevice) {

    }

    @Override
    public void onDeviceDisconnect(LeDevice leDevice) {

    }

    /**
     * Readback packets use the write payload order shifted by three: for 0xa1, data[3] to data[15]
     * map to first[0] to first[12]; for 0xa2, data[3] to data[14] map to second[0] to second[11].
     * The array must hold at least 16 bytes for 0xa1 and 15 for 0xa2, and data[2] must exist for
     * any packet.
     */
    @Override
    public void onDeviceReceiveData(String mac, byte[] data) {
        if (data[2] == (byte) 0xa1) {
            // dyChanged runs first because it replaces the lists and selections of EEBUF30, 31,
            // 42, 43, 46 and 47; the device values for those are applied afterwards, here for 30
            // and 31 and in the 0xa2 packet for the rest, so they land in lists that fit the
            // device's rated voltage. setValue returns the result of setSpinnerSelectValue, used
            // here as the position dyChanged switches on.
            dyChanged(setValue(EEBUF16_1, (byte) (data[3] & ConvertUtils.bit2byte("11110000"))));

            setValue(EEBUF16_2, (byte) (data[3] & ConvertUtils.bit2byte("00001111")));

            setValue(EEBUF17, data[4]);
            setValue(EEBUF18, data[5]);
            setValue(EEBUF19, data[6]);
            setValue(EEBUF20, data[7]);
            setValue(EEBUF21, data[8]);
            setValue(EEBUF22, data[9]);
            setValue(EEBUF23, data[10]);
            setValue(EEBUF24, data[11]);
            setValue(EEBUF30, data[12]);
            setValue(EEBUF31, data[13]);
            // One byte carries both EEBUF34 items: e.g. data[14] = 0xA8 gives 0x80 for the phase
            // and 0x28 for the output rate.
            setValue(EEBUF34_1, (byte) (data[14] & ConvertUtils.bit2byte("10000000")));
            setValue(EEBUF34_2, (byte) (data[14] & ConvertUtils.bit2byte("00111000")));
            setValue(EEBUF36, data[15]);
        }
        if (data[2] == (byte) 0xa2) {

            setValue(EEBUF37, data[3]);
            setValue(EEBUF38, data[4]);
            setValue(EEBUF39, data[5]);


            setValue(EEBUF42, data[6]);
            setValue(EEBUF43, data[7]);
            setValue(EEBUF44, data[8]);
            setValue(EEBUF45, data[9]);
            setValue(EEBUF46, data[10]);
            setValue(EEBUF47, data[11]);

            setValue(EEBUF48, data[12]);
            setValue(EEBUF49, data[13]);


            // Splits data[14] into the three EEBUF29 fields: e.g. 0x1C gives s11 = 0x08, s12 =
            // 0x10 and s13 = 0x04.
            byte s11 = (byte) (data[14] & ConvertUtils.bit2byte("00001000"));
            byte s12 = (byte) (data[14] & ConvertUtils.bit2byte("01110000"));
            byte s13 = (byte) (data[14] & ConvertUtils.bit2byte("00000111"));
            setValue(EEBUF29_1, s11);
            setValue(EEBUF29_2, s12);
            setValue(EEBUF29_3, s13 );

            // Shown only for the 0xa2 packet, so the message appears once the second half of the
            // readback has been applied.
            Toast.makeText(getActivity(), "收到回读数据成功！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Only the rated voltage spinner has dependants; changes to any other label are ignored here.
     */
    @Override
    public void onItemChange(int labelId, Spinner spinner, ItemValue itemValue) {
        if (labelId == EEBUF16_1) {
            //欠压保护比较阈值    过压保护比较阈值   低压欠压    高欠压
            dyChanged(spinner.getSelectedItemPosition());
        }
    }

    /**
     * Ignores the press while a cycle runs; otherwise marks one as running and schedules the first
     * attempt 2000 ms later instead of sending at once.
     */
    private void trySendData() {
        if (mUploading) {
            return;
        }
        mUploading = true;
        handler.postDelayed(mSendDataRunnable, 2000);
    }

    /**
     * Each attempt reads the current selections again and sends both packets, so edits made during
     * the retry window go out with the next attempt. Only the 0x2A packet's data callback ends the
     * cycle; the 0x1A callbacks just log.
     */
    public void sendData() {
        Log.i("Setting", "第" + mSendTryCount + "次尝试写出数据");
        // Thirteen bytes in readback order; first[0] and first[11] merge the nibble or bit fields
        // of the paired items with OR.
        byte[] first = new byte[]{
                /*1*/ (byte) (getValue(EEBUF16_2) | getValue(EEBUF16_1)),
                /*2*/ getValue(EEBUF17),
                /*3*/ getValue(EEBUF18),
                /*4*/ getValue(EEBUF19),
                /*5*/ getValue(EEBUF20),
                /*6*/ getValue(EEBUF21),
                /*7*/ getValue(EEBUF22),
                /*8*/ getValue(EEBUF23),
                /*9*/ getValue(EEBUF24),
                /*10*/ getValue(EEBUF30),
                /*11*/ getValue(EEBUF31),
                /*12*/ (byte) (getValue(EEBUF34_1) | getValue(EEBUF34_2)),
                /*13*/ getValue(EEBUF36)
        };

        // Also thirteen bytes, but only indices 0 to 11 are filled; second[12] keeps Java's
        // default of 0.
        byte[] second = new byte[13];
        second[0] = getValue(EEBUF37);
        second[1] = getValue(EEBUF38);
        second[2] = getValue(EEBUF39);

        second[3] = getValue(EEBUF42);
        second[4] = getValue(EEBUF43);
        second[5] = getValue(EEBUF44);
        second[6] = getValue(EEBUF45);
        second[7] = getValue(EEBUF46);
        second[8] = getValue(EEBUF47);

        second[9] = getValue(EEBUF48);
        second[10] = getValue(EEBUF49);
        // Combines bit 3 (EEBUF29_1), bits 4 to 6 (EEBUF29_2) and the low three bits (EEBUF29_3);
        // e.g. 0x08 | 0x10 | 0x04 = 0x1C.
        second[11] = (byte) (getValue(EEBUF29_1) | getValue(EEBUF29_2) | getValue(EEBUF29_3));
        // Both packets go out back to back on every attempt; besides the payload they differ only
        // in the third and fourth byte arguments, 0x1A with 0x00 here and 0x2A with 0xA4 below.
        BicBleManager.getInstance().sendData(getMac(), (byte) 0xAA, (byte) 0xAA, (byte) 0x1A, (byte) 0x00, first, new CmdCallBack() {
            @Override
            public void onSuccess(String sn) {
                Log.i("Setting", "1a onSuccess");
            }

            @Override
            public void onSuccess(String sn, byte[] data) {
                Log.i("Setting", "1a onSuccess");

            }

            @Override
            public void onError(String sn, int errCode) {
                Log.i("Setting", "1a onError");

            }

            @Override
            public void onTimeOut(String sn) {
                Log.i("Setting", "1a onTimeOut");

            }
        });
        BicBleManager.getInstance().sendData(getMac(), (byte) 0xAA, (byte) 0xAA, (byte) 0x2A, (byte) 0xA4, second, new CmdCallBack() {
            @Override
            public void onSuccess(String sn) {

            }

            // Only this callback, carrying response data for the 0x2A packet, stops the retries;
            // onError and onTimeOut leave the loop running until it gives up after three attempts.
            @Override
            public void onSuccess(String sn, byte[] data) {
                Log.i("Setting", "2a onSuccess");
                // Ends the cycle: the flags are cleared and the pending retry removed, so send can
                // start a new cycle.
                mUploading = false;
                mSendTryCount = 0;
                handler.removeCallbacks(mSendDataRunnable);
                // The answer can come after the page has gone, when there is no activity to show it.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "设置数据成功！",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onError(String sn, int errCode) {

            }

            @Override
            public void onTimeOut(String sn) {

            }
        });
        // Logged as hex strings after both packets have been handed to the manager.
        Log.i("Setting", "first" + ConvertUtils.toHexString(first));
        Log.i("Setting", "second" + ConvertUtils.toHexString(second));
    }

    /**
     * Returns the raw byte of the ItemValue selected in the label's spinner; that byte, not the
     * displayed text, is what goes into the packets.
     */
    private byte getValue(int labelId) {
        ItemValue itemValue = ((ItemValue) mSpinnerGroups
                .get(labelId)
                .getSpinner(labelId)
                .getSelectedItem());
        return itemValue.value;
    }

    /**
     * Selects the option matching value and passes on the result of setSpinnerSelectValue; only
     * the rated voltage caller uses that result.
     */
    private int setValue(int labelId, byte value) {
        return mSpinnerGroups
                .get(labelId)
                .getSpinnerItem(labelId)
                .setSpinnerSelectValue(value);
    }

    /**
     * Gives the SpinnerItem wrapper, which exposes the spinner, its SettingItem and its adapter;
     * dyChanged needs all three.
     */
    private SpinnerItem getSpinner(int labelId) {
        return mSpinnerGroups
                .get(labelId)
                .getSpinnerItem(labelId);
    }

    @Override
    public void onClick(View v) {
        // Five views route here; any other id falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.tv_setting:
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.tv_connect:
                // Started for a result with request code 3 through the host activity, so the
                // result is delivered to the activity's own result callback rather than this
                // fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(), ScanActivity.class), 3);
                break;
            case R.id.btn_send:
                trySendData();
                break;
            case R.id.btn_reset:
                resetData();
                break;
            case R.id.btn_read:
                readData();
                break;
        }
    }

    /**
     * Moves every spinner of every group in mGroupViews to its item's default index. When the
     * rated voltage spinner is reached, dyChanged rebuilds the dependent lists for that default
     * and resets EEBUF30 and EEBUF31 to their new defaults.
     */
    private void resetData() {
        for (GroupView view : mGroupViews) {
            for (Map.Entry<Integer, SpinnerItem> spinnerItem : view.getSpinner().entrySet()) {
                // Uses the item's current default, which dyChanged may have changed for EEBUF30,
                // EEBUF31 and EEBUF47 since the page was built.
                spinnerItem.getValue().spinner.setSelection(spinnerItem.getValue().settingItem.getDefaultSelectIndex());
                if (spinnerItem.getValue().settingItem.getLabelID() == EEBUF16_1) {
                    dyChanged(getSpinner(EEBUF16_1).spinner.getSelectedItemPosition());
                }
            }
        }
        Toast.makeText(getActivity(), "恢复默认成功", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Asks the device for its settings with command 0x3A and the one-byte payload 0x10. The
     * callbacks are empty; the spinners are filled only when packets tagged 0xa1 and 0xa2 reach
     * onDeviceReceiveData.
     */
    private void readData() {
        mBicBleManager.sendData(getMac(), (byte) 0xAA, (byte) 0xAA, (byte) 0x3A, (byte) 0x00, new byte[]{0x10}, new CmdCallBack() {
            @Override
            public void onSuccess(String sn) {

            }

            @Override
            public void onSuccess(String sn, byte[] data) {

            }

            @Override
            public void onError(String sn, int errCode) {

            }

            @Override
            public void onTimeOut(String sn) {

            }
        });
    }

    /**
     * index is the rated voltage position from EEBUF16_1. Positions 0 to 4 are single voltages:
     * only the low-side lists change and the high-side spinners are disabled. Positions 5 to 12
     * are combined entries: both sides change and stay editable. Any other value, such as -1 from
     * an empty spinner, disables and clears the high side and leaves the low side as it is.
     */
    private void dyChanged(int index) {

        // E.g. index 4 (84V) gives false and index 5, the first combined entry, gives true.
        boolean canEdit = index > 4;
        SpinnerItem spdyBh = getSpinner(EEBUF42);
        SpinnerItem spGyBh = getSpinner(EEBUF43);
        SpinnerItem spdyQy = getSpinner(EEBUF30);
        SpinnerItem spGyQy = getSpinner(EEBUF31);
        SpinnerItem spAbsdy = getSpinner(EEBUF46);
        SpinnerItem spAbsGy = getSpinner(EEBUF47);
        spGyBh.spinner.setEnabled(canEdit);
        spGyQy.spinner.setEnabled(canEdit);
        spAbsGy.spinner.setEnabled(canEdit);
        // For a single voltage, EEBUF43 returns to its default position, while EEBUF31 and EEBUF47
        // get a one-entry list "无" with byte 0, so they write 0 to the device. Both spinners
        // receive the same list instance.
        if (!canEdit) {
            spGyBh.spinner.setSelection(spGyBh.settingItem.getDefaultSelectIndex());
            List<ItemValue> mItemValues = new ArrayList<ItemValue>();
            mItemValues.add(new ItemValue("无", (byte) 0));
            spGyQy.settingItem.setItemValues(mItemValues);
            spGyQy.settingItem.setDefaultValue((byte) 0);
            spGyQy.formSpinnerAdapter.setItemValues(mItemValues);
            spGyQy.spinner.setSelection(spGyQy.settingItem.getDefaultSelectIndex());
            spAbsGy.settingItem.setItemValues(mItemValues);
            spAbsGy.settingItem.setDefaultValue((byte) 0);
            spAbsGy.formSpinnerAdapter.setItemValues(mItemValues);
            spAbsGy.spinner.setSelection(spAbsGy.settingItem.getDefaultSelectIndex());
        }
        // Each change replaces the SettingItem's list and the adapter's list together, so default
        // lookups and what the spinner shows stay in step. EEBUF30 and EEBUF31 also get a new
        // default and jump to it; EEBUF42, 43, 46 and 47 are not reselected here.
        switch (index) {
            // Cases 0 to 4 step up one voltage each: protection 50, 62, 74, 86, 98; undervoltage
            // ranges from 26 to 33 up to 65 to 77 with defaults 62 to 142 in steps of 20; ABS
            // limits 48 to 96 in steps of 12.
            case 0:
                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(50));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(50));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(26, 33));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(62));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(26, 33));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(48));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(48));
                break;
            case 1:
                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(62));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(62));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(36, 45));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(82));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(36, 45));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(60));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(60));
                break;
            case 2:
                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(74));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(74));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(45, 55));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(102));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(45, 55));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(72));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(72));
                break;
            case 3:
                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(86));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(86));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(57, 66));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(122));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(57, 66));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(84));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(84));
                break;
            case 4:
                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(98));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(98));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(65, 77));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(142));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(65, 77));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(96));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(96));
                break;
            // For cases 5 to 8, the low side repeats case k - 5 and the high side takes the
            // arguments of case k - 4; e.g. case 6 pairs case 1's low values (62, 36 to 45,
            // default 82, ABS 60) with case 2's on the high side (74, 45 to 55, default 102, ABS
            // 72).
            case 5:
                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(50));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(50));
                spGyBh.settingItem.setItemValues(DataBuilder.getHighV(62));
                spGyBh.formSpinnerAdapter.setItemValues(DataBuilder.getHighV(62));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(26, 33));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(62));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(26, 33));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spGyQy.settingItem.setItemValues(DataBuilder.getHighV2(36, 45));
                spGyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(82));
                spGyQy.formSpinnerAdapter.setItemValues(DataBuilder.getHighV2(36, 45));
                spGyQy.spinner.setSelection(spGyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(48));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(48));
                spAbsGy.settingItem.setItemValues(DataBuilder.getAbsHighV(60));
                spAbsGy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsHighV(60));
                break;
            case 6:
                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(62));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(62));
                spGyBh.settingItem.setItemValues(DataBuilder.getHighV(74));
                spGyBh.formSpinnerAdapter.setItemValues(DataBuilder.getHighV(74));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(36, 45));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(82));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(36, 45));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spGyQy.settingItem.setItemValues(DataBuilder.getHighV2(45, 55));
                spGyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(102));
                spGyQy.formSpinnerAdapter.setItemValues(DataBuilder.getHighV2(45, 55));
                spGyQy.spinner.setSelection(spGyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(60));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(60));
                spAbsGy.settingItem.setItemValues(DataBuilder.getAbsHighV(72));
                spAbsGy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsHighV(72));
                break;
            case 7:
                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(74));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(74));
                spGyBh.settingItem.setItemValues(DataBuilder.getHighV(86));
                spGyBh.formSpinnerAdapter.setItemValues(DataBuilder.getHighV(86));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(45, 55));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(102));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(45, 55));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spGyQy.settingItem.setItemValues(DataBuilder.getHighV2(57, 66));
                spGyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(122));
                spGyQy.formSpinnerAdapter.setItemValues(DataBuilder.getHighV2(57, 66));
                spGyQy.spinner.setSelection(spGyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(72));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(72));
                spAbsGy.settingItem.setItemValues(DataBuilder.getAbsHighV(84));
                spAbsGy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsHighV(84));
                break;
            case 8:
                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(86));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(86));
                spGyBh.settingItem.setItemValues(DataBuilder.getHighV(98));
                spGyBh.formSpinnerAdapter.setItemValues(DataBuilder.getHighV(98));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(57, 66));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(122));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(57, 66));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spGyQy.settingItem.setItemValues(DataBuilder.getHighV2(65, 77));
                spGyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(142));
                spGyQy.formSpinnerAdapter.setItemValues(DataBuilder.getHighV2(65, 77));
                spGyQy.spinner.setSelection(spGyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(84));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(84));
                spAbsGy.settingItem.setItemValues(DataBuilder.getAbsHighV(96));
                spAbsGy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsHighV(96));
                break;
            // Cases 9 to 12 set exactly the same lists and defaults as cases 5 to 8, so the two
            // sets of combined entries share voltage limits.
            case 9:
                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(50));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(50));
                spGyBh.settingItem.setItemValues(DataBuilder.getHighV(62));
                spGyBh.formSpinnerAdapter.setItemValues(DataBuilder.getHighV(62));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(26, 33));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(62));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(26, 33));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spGyQy.settingItem.setItemValues(DataBuilder.getHighV2(36, 45));
                spGyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(82));
                spGyQy.formSpinnerAdapter.setItemValues(DataBuilder.getHighV2(36, 45));
                spGyQy.spinner.setSelection(spGyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(48));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(48));
                spAbsGy.settingItem.setItemValues(DataBuilder.getAbsHighV(60));
                spAbsGy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsHighV(60));
                break;
            case 10:
                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(62));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(62));
                spGyBh.settingItem.setItemValues(DataBuilder.getHighV(74));
                spGyBh.formSpinnerAdapter.setItemValues(DataBuilder.getHighV(74));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(36, 45));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(82));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(36, 45));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spGyQy.settingItem.setItemValues(DataBuilder.getHighV2(45, 55));
                spGyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(102));
                spGyQy.formSpinnerAdapter.setItemValues(DataBuilder.getHighV2(45, 55));
                spGyQy.spinner.setSelection(spGyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(60));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(60));
                spAbsGy.settingItem.setItemValues(DataBuilder.getAbsHighV(72));
                spAbsGy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsHighV(72));
                break;
            case 11:
                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(74));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(74));
                spGyBh.settingItem.setItemValues(DataBuilder.getHighV(86));
                spGyBh.formSpinnerAdapter.setItemValues(DataBuilder.getHighV(86));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(45, 55));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(102));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(45, 55));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spGyQy.settingItem.setItemValues(DataBuilder.getHighV2(57, 66));
                spGyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(122));
                spGyQy.formSpinnerAdapter.setItemValues(DataBuilder.getHighV2(57, 66));
                spGyQy.spinner.setSelection(spGyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(72));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(72));
                spAbsGy.settingItem.setItemValues(DataBuilder.getAbsHighV(84));
                spAbsGy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsHighV(84));
                break;
            case 12:

                spdyBh.settingItem.setItemValues(DataBuilder.getLowV(86));
                spdyBh.formSpinnerAdapter.setItemValues(DataBuilder.getLowV(86));
                spGyBh.settingItem.setItemValues(DataBuilder.getHighV(98));
                spGyBh.formSpinnerAdapter.setItemValues(DataBuilder.getHighV(98));
                spdyQy.settingItem.setItemValues(DataBuilder.getLowV2(57, 66));
                spdyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(122));
                spdyQy.formSpinnerAdapter.setItemValues(DataBuilder.getLowV2(57, 66));
                spdyQy.spinner.setSelection(spdyQy.settingItem.getDefaultSelectIndex());

                spGyQy.settingItem.setItemValues(DataBuilder.getHighV2(65, 77));
                spGyQy.settingItem.setDefaultValue(ConvertUtils.loUint16(142));
                spGyQy.formSpinnerAdapter.setItemValues(DataBuilder.getHighV2(65, 77));
                spGyQy.spinner.setSelection(spGyQy.settingItem.getDefaultSelectIndex());

                spAbsdy.settingItem.setItemValues(DataBuilder.getAbsLowV(84));
                spAbsdy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsLowV(84));
                spAbsGy.settingItem.setItemValues(DataBuilder.getAbsHighV(96));
                spAbsGy.formSpinnerAdapter.setItemValues(DataBuilder.getAbsHighV(96));
                break;
        }
    }
}
