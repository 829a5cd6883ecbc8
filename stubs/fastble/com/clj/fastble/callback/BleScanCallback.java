/*
 * Replacement for FastBle (com.clj.fastble), which no registry here serves: only the members this
 * app calls, handed on to Android's Bluetooth LE API by BleManager.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/** Scan events on the main thread: each matching device once, then the whole list at the end. */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
