/*
 * Receives BicBleManager connection events and notification frames, each keyed by device MAC.
 */
package com.evdevio.ble;

public interface BleEventListener {
    void onReceiveData(String address, byte[] data);
    void onConnected(String address);
    void onDisconnect(String address);
    void onServicesDiscovered(String address);
}
