/*
 * Manages one BLE link at a time through the FastBle library. A successful connect finds the
 * ffe0-prefixed service and ffe1-prefixed characteristic and subscribes to its notifications;
 * connection status and report frames are posted to mHandler, which updates the matching LeDevice
 * and passes events to registered BleEventListeners. sendData splits a payload into DataPackets
 * and hands them to a per-MAC CMDConnector that has this object as its WriteCMDDataOP, and
 * onWriteCMDData writes them to the stored characteristic. Reply frames with command byte 0xA4 go
 * back to that connector.
 */
package com.evdevio.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.evdevio.MyApplication;
import com.evdevio.bean.LeDevice;
import com.evdevio.ble.data.CMDConnector;
import com.evdevio.ble.data.CMDWriteData;
import com.evdevio.ble.data.CmdCallBack;
import com.evdevio.ble.data.ConvertUtils;
import com.evdevio.ble.data.DataPacket;
import com.evdevio.util.DataUtil;
import com.evdevio.util.HandlerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BicBleManager implements CMDConnector.WriteCMDDataOP {
    /**
     * Handler message codes and listener event codes share these values; SERVICEDISCONNECTED is
     * only a message code, which mHandler turns into the DISCONNECTED event, and message 5 carries
     * notification data.
     */
    private static final int CONNECTED = 1;// 已连接上
    private static final int DISCONNECTED = 2;// 已断开连接
    private static final int SERVICEDISCONNECTED = 3;// 已断开连接

    public static final String TAG = BicBleManager.class.getName();
    private static BicBleManager mBleManager;
    /**
     * Set only once the ffe1 characteristic is found, and not cleared when the link drops.
     */
    public String mCurrentMac;

    /**
     * _service, _characteristic and _bleDevice describe the single active link; onWriteCMDData
     * writes through them, so onConnectSuccess must have set them before any packet goes out.
     */
    private BluetoothGattService _service;
    private BluetoothGattCharacteristic _characteristic;
    private BleDevice _bleDevice;

    /**
     * Each callback posts to mHandler with the MAC under extra_mac, so device state and listeners
     * are updated on the handler's thread.
     */
    public final BleGattCallback mBleCallBack = new BleGattCallback() {
        @Override
        public void onStartConnect() {
        }

        @Override
        public void onConnectFail(BleDevice device, BleException exception) {
            Log.w(TAG, "onConnectTimeout() - " + device.getMac());

            // A failed connect is posted as SERVICEDISCONNECTED, so listeners get the same
            // onDisconnect as for a dropped link.
            Bundle data = new Bundle();
            data.putString("extra_mac", device.getMac());
            HandlerUtil.handleMsg(mHandler, SERVICEDISCONNECTED, data);
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Log.i(TAG, "Connect Success!");
            // Stored before service matching, so notification routing and onWriteCMDData use this
            // device even if no matching characteristic turns up.
            _bleDevice = bleDevice;
            List<BluetoothGattService> gattServiceList = gatt.getServices();
            for (BluetoothGattService service : gattServiceList) {
                Log.i(TAG, "service:" + service.getUuid().toString());
                // Compares only the first eight characters of the UUID string, e.g. a UUID
                // beginning 0000ffe0- yields 0000ffe0.
                if (service.getUuid().toString().substring(0, 8).equals("0000ffe0")) {
                    _service = service;
                    List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
                    for (final BluetoothGattCharacteristic characteristic : characteristicList) {
                        Log.i(TAG, "characteristic:" + characteristic.getUuid().toString());
                        // CONNECTED is posted only here, so a device without an ffe1-prefixed
                        // characteristic never reports connected although the link is up.
                        if (characteristic.getUuid().toString().substring(0, 8).equals("0000ffe1")) {
                            _characteristic = characteristic;
                            Bundle data = new Bundle();
                            data.putString("extra_mac", bleDevice.getMac());
                            HandlerUtil.handleMsg(mHandler, CONNECTED, data);
                            mCurrentMac = bleDevice.getMac();
                            // Subscribes to the same characteristic used for writes; replies and
                            // unsolicited reports both arrive through onCharacteristicChanged.
                            BleManager.getInstance().notify(
                                    bleDevice,
                                    service.getUuid().toString(),
                                    characteristic.getUuid().toString(),
                                    new BleNotifyCallback() {

                                        @Override
                                        public void onNotifySuccess() {
                                        }

                                        @Override
                                        public void onNotifyFailure(BleException exception) {
                                        }

                                        @Override
                                        public void onCharacteristicChanged(byte[] data) {
                                            // Frames shorter than three bytes are dropped because
                                            // index 2 holds the command code used for routing.
                                            if (data.length >= 3) {
                                                CMDConnector cnn;
                                                // Codes 0xA1 to 0xA3 reach every listener via
                                                // message 5 and dispatcherData; the MAC is taken
                                                // from _bleDevice, not from the callback.
                                                if (data[2] == (byte) 0xA1 || data[2] == (byte) 0xA2 || data[2] == (byte) 0xA3) {
                                                    Log.i("自动上报", "收到协议" + ConvertUtils.toHexString(data[2]) + " 内容：" + DataUtil.byteArrayToHex(data));
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("extra_mac", _bleDevice.getMac());
                                                    bundle.putByteArray("extra_data", data);
                                                    HandlerUtil.handleMsg(mHandler, 5, bundle);
                                                } else if (data[2] == (byte) 0xA4
                                                        && (cnn = mMapCMDConnectors.get(_bleDevice.getMac())) != null) {
                                                    // 0xA4 goes to the connector sendData created for
                                                    // this MAC; before the first sendData there is no
                                                    // connector, and the frame falls through to the
                                                    // log-only branch.
                                                    Log.i("数据", "收到协议" + ConvertUtils.toHexString(data[2]) + " 内容：" + DataUtil.byteArrayToHex(data));
                                                    cnn.putReplyData(data);
                                                } else {
                                                    Log.i("自动上报", "其它协议" + ConvertUtils.toHexString(data[2]) + " 内容：" + DataUtil.byteArrayToHex(data));
                                                }
                                            }

                                        }
                                    });
                        }
                    }
                }

            }
        }


        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            Log.i(TAG, "onDisconnected() - " + device.getMac());
            // The device stays known, so the handler marks it offline and listeners still find it.
            Bundle data = new Bundle();
            data.putString("extra_mac", device.getMac());
            HandlerUtil.handleMsg(mHandler, SERVICEDISCONNECTED, data);
        }
    };

    private List<BleEventListener> mBleEventListeners = new ArrayList<BleEventListener>();

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the singleton, so
     * the first getInstance call must come from a thread with a Looper, normally the main thread.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String mac = data.getString("extra_mac");
            // A MAC missing from mLeDeviceManager still gets its event dispatched; only the
            // isOnLine update is skipped.
            LeDevice leDevice = mLeDeviceManager.getLeDevice(mac);
            switch (msg.what) {
                case CONNECTED:
                    if (leDevice != null) {
                        leDevice.isOnLine = true;
                    }
                    dispatcherBleEvent(CONNECTED, mac);
                    break;
                case SERVICEDISCONNECTED:
                    if (leDevice != null) {
                        leDevice.isOnLine = false;
                    }
                    dispatcherBleEvent(DISCONNECTED, mac);
                    break;

                case 5:
                    dispatcherData(mac, data.getByteArray("extra_data"));
                    break;
            }
        }
    };
    public LeDeviceManager mLeDeviceManager = new LeDeviceManager();
    /**
     * One connector per MAC, created lazily in sendData.
     */
    public Map<String, CMDConnector> mMapCMDConnectors = new HashMap<>();

    /**
     * Synchronized so concurrent first calls cannot create two instances, each with its own
     * handler and device list.
     */
    public static synchronized BicBleManager getInstance() {
        if (mBleManager == null) {
            mBleManager = new BicBleManager();
        }
        return mBleManager;
    }


    private BicBleManager() {
    }

    /**
     * Any previous device is disconnected and removed from mLeDeviceManager before connecting; the
     * new device is not added here, so sendData rejects it unless addLeDevices registered it.
     */
    public void connect(LeDevice dev, boolean isConnect) {
        if (_bleDevice != null) {
            getBleManager().disconnect(_bleDevice);
            mLeDeviceManager.removeLeDevice(_bleDevice.getMac());
            _bleDevice = null;
        }
        getBleManager().connect(dev.getMac(), mBleCallBack);
    }

    public String getCurrentMac() {
        return mCurrentMac;
    }
    public LeDeviceManager getLeDeviceManager() {
        return mLeDeviceManager;
    }

    public void registerBleEventListener(BleEventListener listener) {
        mBleEventListeners.add(listener);
    }

    public void unRegisterBleEventListener(BleEventListener listener) {
        mBleEventListeners.remove(listener);
    }

    public BleManager getBleManager() {
        return BleManager.getInstance();
    }

    /**
     * An unknown MAC returns false without a toast; an offline device, or one with speed above 0,
     * returns false with a toast. True only means the packets were handed to the connector, not
     * that the device received them.
     */
    public boolean sendData(String mac, byte sourceCMD, byte destCMD, byte writeType, byte replyType, byte[] pData, CmdCallBack callBack) {
        LeDevice leDevice = mLeDeviceManager.getLeDevice(mac);
        if (leDevice == null) {
            return false;
        }

        if (!leDevice.isOnLine) {
            Toast.makeText(MyApplication.getInstance(), "设备未连接", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (leDevice.speed > 0 ){
            Toast.makeText(MyApplication.getInstance(), "速度为0，写入设备识别，稍后再试！", Toast.LENGTH_SHORT).show();
            return false;
        }

        List<DataPacket> lstDataPackets = DataPacket.buildDataPacket(sourceCMD, destCMD, writeType, pData);
        CMDConnector connector = mMapCMDConnectors.get(leDevice.getMac());
        if (connector == null) {
            connector = new CMDConnector(MyApplication.getInstance());
            // This object becomes the connector's write operation, so its packets reach the radio
            // through onWriteCMDData.
            connector.setWriteCMDDataOP(this);
            mMapCMDConnectors.put(leDevice.getMac(), connector);
        }
        CMDWriteData cmdWriteData = new CMDWriteData(writeType, replyType, leDevice, lstDataPackets, callBack);
        connector.writeData(cmdWriteData);
        return true;
    }

    /**
     * Event codes: CONNECTED and DISCONNECTED, passed on by mHandler for its CONNECTED and
     * SERVICEDISCONNECTED messages; 3 is services discovered.
     */
    public void dispatcherBleEvent(int event, String mac) {
        // Iterates the live ArrayList, here and in dispatcherData, so a listener that registers or
        // unregisters inside a callback makes the loop throw ConcurrentModificationException.
        for (BleEventListener l : mBleEventListeners) {
            Log.i("dispatcherBleEvent",""+event);
            switch (event) {
                case CONNECTED:
                    l.onConnected(mac);
                    break;
                case DISCONNECTED:
                    l.onDisconnect(mac);
                    break;
                // mHandler never passes 3, so onServicesDiscovered fires only when a caller passes
                // it directly.
                case 3:
                    l.onServicesDiscovered(mac);
                    break;
            }
        }
    }

    public void dispatcherData(String mac, byte[] data) {
        for (BleEventListener l : mBleEventListeners) {
            l.onReceiveData(mac, data);
        }
    }

    public LeDevice getLeDevice(String address) {
        return mLeDeviceManager.getLeDevice(address);
    }

    @Override
    public void onWriteCMDData(final byte writeType, final byte replyType, LeDevice device, List<DataPacket> dataPackets) {
        // Writes go to the stored _bleDevice, service and characteristic rather than to the device
        // argument; each packet is a separate FastBle write, issued in list order.
        for (DataPacket dataPacket : dataPackets) {
            getBleManager().write(
                    _bleDevice,
                    _service.getUuid().toString(),
                    _characteristic.getUuid().toString(),
                    dataPacket.getData(),
                    new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Log.i("数据", "发送协议：" + ConvertUtils.toHexString(writeType)
                                            + " 回复标记：" + ConvertUtils.toHexString(replyType)
                                            + "内容：" + ConvertUtils.toHexString(justWrite)
                            );
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                        }
                    });
        }
    }
}
