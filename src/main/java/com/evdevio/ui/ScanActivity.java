/*
 * Lists nearby BLE devices found by a timed scan and connects to the one the user confirms.
 * Scanning starts on every resume and stops on pause, and a toggle button also starts and stops
 * it. Results stream into the list adapter, and a posted runnable resets the toggle and progress
 * bar after SCAN_PERIOD. Tapping a row asks for confirmation, stops the scan, switches to the
 * connecting panel and asks BicBleManager to connect; the listener callbacks then close the screen
 * on connection or service discovery, or return to the list on disconnect.
 */
package com.evdevio.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.evdevio.bean.LeDevice;
import com.evdevio.bicyclet.R;
import com.evdevio.ble.BicBleManager;
import com.evdevio.ble.BleEventListener;
import com.evdevio.ble.LeScanRecord;
import com.evdevio.ui.adapter.LeDeviceListAdapter;
import com.evdevio.util.DataUtil;
import com.evdevio.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ScanActivity extends BleBaseActivity implements BleEventListener {

    /**
     * Request codes for the location settings screen and the location permission prompt.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;

    /**
     * Scan length in milliseconds, used both as the library scan timeout and as the delay before
     * mScanRunnable resets the controls.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Values of mViewState; changeViewState shows the device list for VIEW_STATE_SCAN and the
     * connecting panel for VIEW_STATE_CONNECT.
     */
    private static final int VIEW_STATE_SCAN = 0;
    private static final int VIEW_STATE_CONNECT = 1;
    public static final String TAG = ScanActivity.class.getName();
    /**
     * The device the user confirmed; it is set before connect is called and read in onConnected to
     * mark it online and hand it to the device manager.
     */
    public LeDevice mCurrentConnectDevice;
    public LeDeviceListAdapter mLeDeviceListAdapter;
    public TextView mTextConnect;
    public ProgressBar progress;
    public ToggleButton mScanBtn;
    public int mViewState = VIEW_STATE_SCAN;

    private View mConnectView;
    private View mScanContentView;
    private Handler mHandler;
    /**
     * True from the start of a scan until scanLeDevice(false) runs; it keeps repeated start
     * requests from launching a second scan or clearing the list again.
     */
    private boolean mScanning;

    /**
     * For each device the library reports, a LeDevice is built from its name, mac, rssi and raw
     * scan record, added to the adapter, and the list is redrawn.
     */
    private BleScanCallback mLeScanCallback = new BleScanCallback() {

        @Override
        public void onScanStarted(boolean success) {
            Log.i(TAG, "onScanStarted!");
        }

        @Override
        public void onScanning(BleDevice result) {
            Log.i(TAG, "addDevice " + " Name:" + result.getName() + "Mac:" + result.getMac() + "Rssi:" + result.getRssi());
            mLeDeviceListAdapter.addDevice(new LeDevice(result.getName(), result.getMac(), result.getRssi(), result.getScanRecord()));
            mLeDeviceListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            Log.i(TAG, "onScanFinished!");
        }
    };
    /**
     * A tap asks for confirmation before connecting; cancelling dismisses the dialog and clears
     * the current selection.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final LeDevice device = mLeDeviceListAdapter.getItem(position);

            AlertDialog.Builder builder = new AlertDialog.Builder(ScanActivity.this);
            builder.setTitle("连接设备提示");
            builder.setMessage("确定要连接" + device.getMac() + "设备吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The device is stored before connect so onConnected can read it, and the scan
                    // and its timer are stopped before the view switches to the connecting panel.
                    mCurrentConnectDevice = device;
                    scanLeDevice(false);
                    mViewState = VIEW_STATE_CONNECT;
                    changeViewState();
                    mTextConnect.setText("正在连接 " + device.getMac() + "设备...");
                    BicBleManager.getInstance().connect(device, false);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mCurrentConnectDevice = null;
                }
            });
            builder.show();
        }

    };
    /**
     * A long press opens the advertising details instead of connecting; returning true consumes
     * the event, so no tap dialog follows.
     */
    private final AdapterView.OnItemLongClickListener mOnItemLongClickListener =
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    final LeDevice device = mLeDeviceListAdapter.getItem(position);
                    showAdvDetailsDialog(device);
                    return true;
                }
            };

    private final Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            // When the toggle was on, unchecking it fires its listener, which calls
            // scanLeDevice(false), so the timeout also cancels the library scan and clears
            // mScanning.
            mScanBtn.setChecked(false);
            progress.setVisibility(View.GONE);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mLeDeviceListAdapter = new LeDeviceListAdapter(this);
        // Only devices advertising the given name are reported, with the boolean as the library's
        // fuzzy-match flag, and the library stops scanning by itself after SCAN_PERIOD.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "XinDa-666")   // 只扫描指定广播名的设备，可选
                .setScanTimeOut(SCAN_PERIOD)              // 扫描超时时间，可选
                .build();
        // The rule is installed before onResume starts the first scan.
        BleManager.getInstance().initScanRule(scanRuleConfig);
        initView();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the front starts a fresh scan, which clears the list; onPause cancels it,
        // so no scan runs while the screen is hidden.
        scanLeDevice(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        scanLeDevice(false);
    }

    private void initView() {
        mScanContentView = findViewById(R.id.ll_scan);
        final ListView listView = findViewById(R.id.listView1);
        listView.setAdapter(mLeDeviceListAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);
        listView.setOnItemLongClickListener(mOnItemLongClickListener);
        progress = findViewById(R.id.progressBar1);
        mScanBtn = findViewById(R.id.tBtn_scan);
        // User taps land here, and so do the setChecked calls in scanLeDevice and mScanRunnable
        // whenever they change the toggle's state.
        mScanBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                scanLeDevice(isChecked);
            }
        });
        mConnectView = findViewById(R.id.rl_connect);
        mTextConnect = findViewById(R.id.tv_connect);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * true does nothing unless checkPermissions passes, and then starts at most one scan and clears
     * the old results; false needs no check, and cancels and resets the toggle, progress bar and timer.
     */
    public void scanLeDevice(final boolean enable) {
       // Stopping skips the permission check, so a stop request always goes through.
       if (!enable || checkPermissions()) {
           if (!enable) {
               BleManager.getInstance().cancelScan();
               mScanBtn.setChecked(false);
               mHandler.removeCallbacks(mScanRunnable);
               progress.setVisibility(View.GONE);
               mScanning = false;
           } else {
               if (!mScanning) {// 防止重复点击
                   mScanning = true;
                   // Old results are dropped only when a new scan actually starts.
                   mLeDeviceListAdapter.clear();
                   // Stops scanning after a pre-defined scan period.
                   mHandler.postDelayed(mScanRunnable, SCAN_PERIOD);
                   BicBleManager.getInstance().getBleManager().scan(mLeScanCallback);
                   // Checking the toggle re-enters scanLeDevice(true) through its listener;
                   // because mScanning is already true, that inner call only repeats the
                   // permission check.
                   mScanBtn.setChecked(true);
                   progress.setVisibility(View.VISIBLE);
               }

           }
       }
    }

    public void showAdvDetailsDialog(LeDevice device) {
        LeScanRecord record = device.getLeScanRecord();
        // The dialog body is the mac, then the raw advertising bytes in hex inside brackets, then
        // the record's own text form, separated by blank lines.
        String line1 = device.getMac() + "\n\n";
        String line2 = "[" + DataUtil.byteArrayToHex(record.getBytes()) + "]\n\n";
        String line3 = record.toString();
        TextView tv = new TextView(this);
        // These padding values are pixels, not dp.
        tv.setPadding(32, 32, 32, 32);
        tv.setText(line1 + line2 + line3);
        Dialog dialog = new Dialog(this);
        dialog.setTitle(device.getName());
        dialog.setContentView(tv);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs after a successful connect: it relies on mCurrentConnectDevice from the confirm dialog,
     * marks that device online, adds it to the shared device manager, shows a toast and closes the
     * screen.
     */
    @Override
    public void onConnected(String address) {
        // 连接成功后修改状态
        mCurrentConnectDevice.isOnLine = true;
        mBicBleManager.getLeDeviceManager().addLeDevices(mCurrentConnectDevice);
        ToastUtil.showMsg(ScanActivity.this, R.string.scan_connected, address + " ");
        finish();
    }

    /**
     * A disconnect switches back from the connecting panel to the device list; scanning is not
     * restarted here.
     */
    @Override
    public void onDisconnect(String address) {
        ToastUtil.showMsg(ScanActivity.this, R.string.scan_disconnected, address + " ");
        mViewState = VIEW_STATE_SCAN;
        changeViewState();
    }

    @Override
    public void onServicesDiscovered(String address) {
        finish();
    }

    /**
     * Exactly one of the two panels is visible: the device list in the scan state, the connecting
     * panel in the connect state.
     */
    public void changeViewState() {
        if (mViewState == VIEW_STATE_CONNECT) {
            mScanContentView.setVisibility(View.GONE);
            mConnectView.setVisibility(View.VISIBLE);
        } else {
            mScanContentView.setVisibility(View.VISIBLE);
            mConnectView.setVisibility(View.GONE);
        }
    }

    /**
     * 判断GPS是否打开
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS being off.
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns true only when Bluetooth is on, fine location is granted, and either the SDK is
     * below 23 or the GPS provider is enabled; every other path shows a prompt and returns false.
     */
    public boolean checkPermissions() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, only a long toast is shown and no scan starts.
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_LONG).show();
            return false;
        }

        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        // 定位权限已授予，且无需或已打开GPS时可以扫描
                        if (Build.VERSION.SDK_INT < 23 || checkGPSIsOpen()) {
                            return true;
                        }
                        // With GPS off, a non-cancelable dialog either closes the screen or opens
                        // the location settings under REQUEST_CODE_OPEN_GPS; the method still
                        // returns false, and the check runs again when the screen resumes after
                        // the settings screen.
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.notifyTitle)
                                .setMessage(R.string.gpsNotifyMsg)
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                .setPositiveButton(R.string.setting,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                            }
                                        })
                                .setCancelable(false)
                                .show();
                        break;
                }
            } else {
                // Missing permissions are collected so they can all be requested in one system
                // prompt.
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            // This call returns false at once; the activity resumes when the prompt closes, and
            // onResume then reruns the check.
            ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSION_LOCATION);
            return false;
        }
        return false;
    }
}
