package com.evdevio.bean;

import com.evdevio.ble.LeScanRecord;

/**
 * A controller found by a scan. Two LeDevices are equal when their MACs are, which
 * LeDeviceManager and the scan list rely on.
 */
public class LeDevice {
    private String name;
    private String mac;
    private int rssi;
    private byte[] scanRecord;
    public boolean isOnLine;
    /**
     * Last speed the status frames gave, in km/h; BicBleManager refuses writes while it is above 0.
     */
    public int speed;

    public LeDevice(String name, String mac, int rssi, byte[] scanRecord) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public LeScanRecord getLeScanRecord() {
        return new LeScanRecord(scanRecord);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LeDevice && mac.equals(((LeDevice) o).mac);
    }

    @Override
    public int hashCode() {
        return mac.hashCode();
    }
}
