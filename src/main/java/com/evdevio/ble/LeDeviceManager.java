/*
 * Holds the known devices that BicBleManager looks up by MAC; callers add entries, and
 * BicBleManager.connect removes the previous link's entry.
 */
package com.evdevio.ble;

import com.evdevio.bean.LeDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LeDeviceManager {
    private List<LeDevice> mLeDevices = new ArrayList<LeDevice>();

    LeDeviceManager() {

    }

    public void addLeDevices(LeDevice device) {
        // contains relies on LeDevice.equals; when an equal device is already present, the
        // argument itself is marked online.
        if (!mLeDevices.contains(device)) {
            mLeDevices.add(device);
        }else {
            device.isOnLine = true;
        }
    }

    public void removeLeDevice(String address) {
        Iterator<LeDevice> iterator = mLeDevices.iterator();
        while (iterator.hasNext()) {
            LeDevice device = iterator.next();
            // Removes every entry with this MAC, not only the first; a null address throws.
            if (address.equals(device.getMac())) {
                iterator.remove();
            }
        }
    }

    public List<LeDevice> getLeDevices() {
        // Returns the live list, so changes callers make affect later lookups.
        return mLeDevices;
    }

    public LeDevice getLeDevice(String address) {
        for (LeDevice device : mLeDevices) {
            if (address.equals(device.getMac())) {
                return device;
            }
        }
        return null;
    }
}
