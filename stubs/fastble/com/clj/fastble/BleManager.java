/*
 * Replacement for FastBle (com.clj.fastble), which no registry here serves: only the members this
 * app calls. It does the work through Android's own Bluetooth LE API (BluetoothLeScanner,
 * BluetoothDevice.connectGatt, BluetoothGatt) and hands every callback to the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager sInstance;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, Link> mLinks = new HashMap<>();
    private Application mContext;
    private boolean mLog;
    private int mReConnectCount;
    private long mReConnectInterval;
    private int mSplitWriteNum = 20;
    private long mConnectOverTime = 10000;
    private int mOperateTimeout = 5000;
    private BleScanRuleConfig mScanRule = new BleScanRuleConfig.Builder().build();
    private Scan mScan;

    public static synchronized BleManager getInstance() {
        if (sInstance == null) {
            sInstance = new BleManager();
        }
        return sInstance;
    }

    public void init(Application app) {
        mContext = app;
    }

    public BleManager enableLog(boolean enable) {
        mLog = enable;
        return this;
    }

    /** A failed connection is tried again count times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        mReConnectCount = count;
        mReConnectInterval = interval;
        return this;
    }

    /** Writes go out in pieces of at most num bytes. */
    public BleManager setSplitWriteNum(int num) {
        // num is stored as given, whereas FastBle keeps its previous value when num is not
        // positive; here a zero reaches the division in write.
        mSplitWriteNum = num;
        return this;
    }

    /** A connection not ready within time ms fails. */
    public BleManager setConnectOverTime(long time) {
        mConnectOverTime = time;
        return this;
    }

    /** A write or notification set-up not answered within timeout ms fails. */
    public BleManager setOperateTimeout(int timeout) {
        mOperateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRule = config;
    }

    private void log(String message) {
        if (mLog) {
            Log.i(TAG, message);
        }
    }

    /** Passes on each device whose name the scan rule matches, once, until the rule's timeout. */
    public void scan(BleScanCallback callback) {
        cancelScan();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            mMain.post(() -> callback.onScanStarted(false));
            return;
        }
        mScan = new Scan(scanner, callback);
        mMain.post(() -> callback.onScanStarted(true));
        mMain.postDelayed(mScan, mScanRule.getScanTimeOut());
        scanner.startScan(mScan);
    }

    public void cancelScan() {
        if (mScan != null) {
            mScan.run();
        }
    }

    private class Scan extends ScanCallback implements Runnable {
        final BluetoothLeScanner scanner;
        final BleScanCallback callback;
        final Map<String, BleDevice> found = new LinkedHashMap<>();

        Scan(BluetoothLeScanner scanner, BleScanCallback callback) {
            this.scanner = scanner;
            this.callback = callback;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            mMain.post(() -> {
                BluetoothDevice device = result.getDevice();
                if (mScan != this || found.containsKey(device.getAddress()) || !mScanRule.matches(device.getName())) {
                    return;
                }
                log("found " + device.getAddress());
                BleDevice bleDevice = new BleDevice(device, result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                found.put(device.getAddress(), bleDevice);
                callback.onScanning(bleDevice);
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            mMain.post(this);
        }

        /** Ends this scan, if it is still the current one. */
        @Override
        public void run() {
            if (mScan != this) {
                return;
            }
            mScan = null;
            mMain.removeCallbacks(this);
            scanner.stopScan(this);
            callback.onScanFinished(new ArrayList<>(found.values()));
        }
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        Link link = new Link(new BleDevice(device, 0, null), callback);
        mLinks.put(mac, link);
        callback.onStartConnect();
        return link.open();
    }

    public void disconnect(BleDevice device) {
        Link link = mLinks.get(device.getMac());
        if (link != null && link.gatt != null) {
            link.active = true;
            link.gatt.disconnect();
        }
    }

    /** Enables notifications of the characteristic (and its client configuration descriptor). */
    public void notify(BleDevice device, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        Link link = mLinks.get(device.getMac());
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(serviceUuid, characteristicUuid);
        if (characteristic == null || !link.gatt.setCharacteristicNotification(characteristic, true)) {
            mMain.post(() -> callback.onNotifyFailure(new BleException("cannot notify " + characteristicUuid)));
            return;
        }
        link.notifies.put(characteristic.getUuid(), callback);
        BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
        if (config == null) {
            mMain.post(callback::onNotifySuccess);
        } else {
            link.enqueue(new Piece(characteristic, config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, 1, 1, null, callback));
        }
    }

    /** Writes data in pieces of setSplitWriteNum bytes, one after another, reporting each. */
    public void write(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data, BleWriteCallback callback) {
        Link link = mLinks.get(device.getMac());
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            mMain.post(() -> callback.onWriteFailure(new BleException("cannot write " + characteristicUuid)));
            return;
        }
        // An empty data array gives total 0, so nothing is queued and the callback is never
        // called, whereas FastBle reports onWriteFailure for empty data.
        int total = (data.length + mSplitWriteNum - 1) / mSplitWriteNum;
        for (int i = 0; i < total; i++) {
            byte[] piece = Arrays.copyOfRange(data, i * mSplitWriteNum, Math.min(data.length, (i + 1) * mSplitWriteNum));
            link.enqueue(new Piece(characteristic, null, piece, i + 1, total, callback, null));
        }
    }

    /** One GATT write: a piece of data, or the descriptor value that enables notifications. */
    private static class Piece {
        final BluetoothGattCharacteristic characteristic;
        final BluetoothGattDescriptor descriptor;
        final byte[] data;
        final int current, total;
        final BleWriteCallback write;
        final BleNotifyCallback notify;

        Piece(BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, byte[] data,
              int current, int total, BleWriteCallback write, BleNotifyCallback notify) {
            this.characteristic = characteristic;
            this.descriptor = descriptor;
            this.data = data;
            this.current = current;
            this.total = total;
            this.write = write;
            this.notify = notify;
        }
    }

    /** One device's connection; GATT allows one write at a time, so they wait in a queue. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        final ArrayDeque<Piece> queue = new ArrayDeque<>();
        final Runnable connectTimeout = () -> fail(new BleException("connect timeout"));
        final Runnable operateTimeout = () -> finish(false);
        BluetoothGatt gatt;
        boolean ready, active;
        int retries;

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGatt open() {
            gatt = device.getDevice().connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE);
            mMain.postDelayed(connectTimeout, mConnectOverTime);
            return gatt;
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String characteristicUuid) {
            BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        void fail(BleException exception) {
            mMain.removeCallbacks(connectTimeout);
            gatt.close();
            gatt = null;
            if (!active && retries < mReConnectCount) {
                retries++;
                mMain.postDelayed(this::open, mReConnectInterval);
            } else {
                mLinks.remove(device.getMac(), this);
                callback.onConnectFail(device, exception);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            mMain.post(() -> {
                if (g != gatt) {
                    return;
                }
                log(device.getMac() + " state " + newState + " status " + status);
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!ready) {
                        gatt.discoverServices();
                    }
                } else if (!ready) {
                    fail(new BleException("connect failed, status " + status));
                } else {
                    ready = false;
                    gatt.close();
                    queue.clear();
                    mLinks.remove(device.getMac(), this);
                    callback.onDisConnected(active, device, g, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            mMain.post(() -> {
                if (g != gatt || ready) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(new BleException("service discovery failed, status " + status));
                    return;
                }
                mMain.removeCallbacks(connectTimeout);
                ready = true;
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic, value);
        }

        private void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
            BleNotifyCallback notify = notifies.get(characteristic.getUuid());
            if (notify != null) {
                byte[] data = value.clone();
                mMain.post(() -> notify.onCharacteristicChanged(data));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            mMain.post(() -> finish(status == BluetoothGatt.GATT_SUCCESS));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            mMain.post(() -> finish(status == BluetoothGatt.GATT_SUCCESS));
        }

        void enqueue(Piece piece) {
            queue.add(piece);
            if (queue.size() == 1) {
                next();
            }
        }

        private void next() {
            Piece piece = queue.peek();
            if (piece == null) {
                return;
            }
            boolean started;
            if (piece.descriptor != null) {
                piece.descriptor.setValue(piece.data);
                started = gatt.writeDescriptor(piece.descriptor);
            } else {
                piece.characteristic.setValue(piece.data);
                started = gatt.writeCharacteristic(piece.characteristic);
            }
            if (started) {
                mMain.postDelayed(operateTimeout, mOperateTimeout);
            } else {
                finish(false);
            }
        }

        /** Reports the piece at the head of the queue and starts the next one. */
        private void finish(boolean ok) {
            mMain.removeCallbacks(operateTimeout);
            Piece piece = queue.poll();
            if (piece == null) {
                return;
            }
            log("write " + (ok ? "ok " : "failed ") + Arrays.toString(piece.data));
            if (piece.notify != null) {
                if (ok) {
                    piece.notify.onNotifySuccess();
                } else {
                    piece.notify.onNotifyFailure(new BleException("notification set-up failed"));
                }
            } else if (ok) {
                piece.write.onWriteSuccess(piece.current, piece.total, piece.data);
            } else {
                queue.removeIf(waiting -> waiting.write == piece.write);
                piece.write.onWriteFailure(new BleException("write failed"));
            }
            next();
        }
    }
}
