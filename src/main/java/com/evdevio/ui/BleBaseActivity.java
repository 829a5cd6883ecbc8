/*
 * Adds a subscription to the shared BicBleManager on top of the base screen. The activity
 * registers itself as a BLE event listener once its layout is set and unregisters on destroy. The
 * four event callbacks do nothing unless a subclass overrides them.
 */
package com.evdevio.ui;

import android.os.Bundle;

import com.evdevio.ble.BicBleManager;
import com.evdevio.ble.BleEventListener;

public abstract class BleBaseActivity extends BaseActivity implements BleEventListener {

    protected BicBleManager mBicBleManager = BicBleManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBicBleManager.registerBleEventListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBicBleManager.unRegisterBleEventListener(this);
    }

    @Override
    public void onConnected(String address) {

    }

    @Override
    public void onDisconnect(String address) {

    }

    @Override
    public void onServicesDiscovered(String address) {

    }

    @Override
    public void onReceiveData(String address, byte[] data) {

    }

    @Override
    public abstract int getContentLayoutId();


}
