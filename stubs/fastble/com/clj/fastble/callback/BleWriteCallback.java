/*
 * Replacement for FastBle (com.clj.fastble), which no registry here serves: only the members this
 * app calls, handed on to Android's Bluetooth LE API by BleManager.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Reports each written piece of a write (current counts from 1), on the main thread. */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
