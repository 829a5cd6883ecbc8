/*
 * Replacement for FastBle (com.clj.fastble), which no registry here serves: only the members this
 * app calls, handed on to Android's Bluetooth LE API by BleManager.
 */
package com.clj.fastble.exception;

/** Why a connection, notification or write failed. */
public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }
}
