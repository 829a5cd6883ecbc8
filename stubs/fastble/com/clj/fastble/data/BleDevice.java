/*
 * Replacement for FastBle (com.clj.fastble), which no registry here serves: only the members this
 * app calls, handed on to Android's Bluetooth LE API by BleManager.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/** A remote device as a scan saw it: its advertisement and signal strength. */
public class BleDevice {
    private final BluetoothDevice mDevice;
    private final int mRssi;
    private final byte[] mScanRecord;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        mRssi = rssi;
        mScanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getName() {
        return mDevice.getName();
    }

    public String getMac() {
        return mDevice.getAddress();
    }

    public int getRssi() {
        return mRssi;
    }

    public byte[] getScanRecord() {
        return mScanRecord;
    }
}
