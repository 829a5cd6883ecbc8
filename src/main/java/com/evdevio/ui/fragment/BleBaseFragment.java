/*
 * Base for fragments that show one BLE device. It follows connect, disconnect and data events from
 * the shared BicBleManager singleton and passes those for the current MAC to the subclass hooks.
 * The listener is registered in onCreate and removed in onDestroy. If a subclass calls
 * initStateView, a connection dot and label are kept in step as well; otherwise only the internal
 * connect flag changes.
 */
package com.evdevio.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevio.bean.LeDevice;
import com.evdevio.bicyclet.R;
import com.evdevio.ble.BicBleManager;
import com.evdevio.ble.BleEventListener;

public abstract class BleBaseFragment extends BaseFragment implements BleEventListener{
    /**
     * Last state shown by the indicator; initStateView resets it to false so that the next data
     * frame repaints it.
     */
    private boolean connect;
	protected BicBleManager mBicBleManager;
    private boolean mHasStateView;
    protected ImageView mImageBattery;
    protected TextView mTextBattery;
    protected ImageView mImageConnectState;
    protected TextView mTextConnectState;
    public BleBaseFragment(){
    	mBicBleManager = BicBleManager.getInstance();
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBicBleManager.registerBleEventListener(this);
    }

    public String getMac() {
        return mBicBleManager.getCurrentMac();
    }
    /**
     * Events for any MAC other than the manager's current one are ignored; a null current MAC
     * never matches.
     */
    public boolean isCurrentMac(String mac){
    	return mac.equals(mBicBleManager.getCurrentMac());
    }
    public void initStateView(View connectView){
		mTextBattery = connectView.findViewById(R.id.tv_battery);
		mImageBattery = connectView.findViewById(R.id.iv_battery);
		mImageConnectState = connectView.findViewById(R.id.iv_connect_state);
		mTextConnectState = connectView.findViewById(R.id.tv_connect_state);
		mHasStateView = true;
		connect =false;
    }
    @Override
    public void onConnected(String mac) {
	   if(isCurrentMac(mac)){
		   // The subclass hook runs only when the manager knows the device, but the indicator
		   // turns to connected either way.
		   if(mBicBleManager.getLeDevice(mac) != null){
			   onDeviceConnected(mBicBleManager.getLeDevice(mac));
		   }
		   changeConnectView(true);
	   }
    }
    private void changeConnectView(boolean connect){
    	this.connect = connect;
    	   if(mHasStateView){
    		   mImageConnectState.setImageResource(connect ? R.drawable.shape_round_green : R.drawable.shape_round_red);
    		   System.out.println("connect:"+connect);
    		   mTextConnectState.setText(connect ? "已连接" : "未连接");
    	   }
    }
    @Override
    public void onDisconnect(String mac) {
    	  if(isCurrentMac(mac)){
    		  if(mBicBleManager.getLeDevice(mac) != null){
    			  onDeviceDisconnect(mBicBleManager.getLeDevice(mac));
    		  }
    		  changeConnectView(false);
    	  }

    }
    @Override
    public void onServicesDiscovered(String mac) {
    }
    @Override
    public void onReceiveData(String mac, byte[] data) {
    	if(isCurrentMac(mac)){
    	       onDeviceReceiveData(mac,data);
			 // Data that arrives while the flag says disconnected, such as the first frame after
			 // initStateView, marks the device as connected.
			 if(!connect) {
				 changeConnectView(true);
			 }
    	}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mBicBleManager.unRegisterBleEventListener(this);
    }

    public abstract void onDeviceReceiveData(String mac, byte[] data);
    public abstract void onDeviceConnected(LeDevice leDevice);
    public abstract void onDeviceDisconnect(LeDevice leDevice);
}
