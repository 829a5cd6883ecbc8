/*
 * Replacement for FastBle (com.clj.fastble), which no registry here serves: only the members this
 * app calls, handed on to Android's Bluetooth LE API by BleManager.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Outcome of enabling notifications, then each changed value, on the main thread. */
public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
