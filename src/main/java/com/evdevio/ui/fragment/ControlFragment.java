/*
 * Control page: five buttons each send one command byte to the current device, and a list shows
 * stored faults for that device. onCreateView inflates the layout, and findViews wires the buttons
 * and loads the fault list from TroubleDao; the list is loaded again each time the page becomes
 * visible. The class never calls initStateView, so BLE events only update the inherited connect
 * flag, and its device hooks are empty.
 */
package com.evdevio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdevio.bean.LeDevice;
import com.evdevio.bean.Trouble;
import com.evdevio.bicyclet.R;
import com.evdevio.ble.data.CmdCallBack;
import com.evdevio.db.TroubleDao;
import com.evdevio.ui.ScanActivity;
import com.evdevio.ui.SettingActivity;
import com.evdevio.ui.adapter.TroubleAdapter;

import java.util.List;

public class ControlFragment extends BleBaseFragment implements
        View.OnClickListener {
    private View mContentView;
    private TextView mBtnLock,mBtnUnLock,mBtnFindCar,mBtnStart,mBtnMute;
	private ListView mListViewTrouble;
	private TroubleAdapter troubleAdapter;
	public static Fragment newInstance() {
		Fragment mFragment = new ControlFragment();
		// Leaves the fragment without an arguments bundle; nothing here reads arguments.
		mFragment.setArguments(null);
		return mFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_control, container,
				false);
		findViews();
		return mContentView;
	}

	private void findViews() {
		mBtnLock = mContentView.findViewById(R.id.tv_lock);
		mBtnUnLock = mContentView.findViewById(R.id.tv_unlock);
		mBtnFindCar = mContentView.findViewById(R.id.tv_findCar);
		mBtnStart = mContentView.findViewById(R.id.tv_start);
		mBtnMute = mContentView.findViewById(R.id.tv_mute);
		mListViewTrouble = mContentView.findViewById(R.id.lv_trouble);
		// Must run after mListViewTrouble is found, because the first call attaches the adapter to
		// that list.
		showTroubleData();
		mBtnLock.setOnClickListener(this);
		mBtnUnLock.setOnClickListener(this);
		mBtnFindCar.setOnClickListener(this);
		mBtnStart.setOnClickListener(this);
		mBtnMute.setOnClickListener(this);
		mContentView.findViewById(R.id.tv_setting).setOnClickListener(this);
		mContentView.findViewById(R.id.tv_connect).setOnClickListener(this);
	}

	private void showTroubleData() {
		// The adapter is created once and reused; later calls only replace its list.
		if(troubleAdapter ==null){
			troubleAdapter = new TroubleAdapter(getActivity());
			mListViewTrouble.setAdapter(troubleAdapter);
		}
		TroubleDao troubleDao = new TroubleDao(getActivity());
		// Asks TroubleDao for records of the MAC that is current at the time of the call, with a
		// limit of 20.
		List<Trouble> trouble = troubleDao.getTroubles(getMac(),20);
		troubleAdapter.setTroubles(trouble);
		troubleAdapter.notifyDataSetChanged();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager calls this when its page becomes visible. Reloading picks up faults
		// StateFragment has stored in the meantime.
		if(isVisibleToUser && mListViewTrouble != null){
			showTroubleData();
		}
	}
	@Override
	public void onDeviceConnected(LeDevice leDevice) {

	}

	@Override
	public void onDeviceDisconnect(LeDevice leDevice) {

	}

	@Override
	public void onDeviceReceiveData(String mac, byte[] data) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id){
			case R.id.tv_connect:
				// Started on the activity, so the result for request code 3 goes to the activity's
				// onActivityResult rather than to this fragment.
				getActivity().startActivityForResult(new Intent(getActivity(),
						ScanActivity.class),3);
				break;
			case R.id.tv_lock:
				sendControl((byte) 0x21);
				break;
			case R.id.tv_unlock:
				sendControl((byte) 0x22);
				break;
			case R.id.tv_findCar:
				sendControl((byte) 0x24);
				break;
			case R.id.tv_start:
				sendControl((byte) 0x23);
				break;
			case R.id.tv_mute:
				sendControl((byte) 0x25);
				break;
			case R.id.tv_setting:
				getActivity().startActivity(new Intent(getActivity(),
						SettingActivity.class));
				break;
		}
	}
	private void sendControl(byte cmd){
		// Every command uses the same four header bytes and a two-byte payload: 0 first, then the
		// button's command byte. The callback shows a toast for success, error, timeout, or
		// success with returned bytes.
		mBicBleManager.sendData(getMac(), (byte) 0xAA, (byte) 0xAA, (byte) 0x3A, (byte) 0x00, new byte[]{0,cmd}, new CmdCallBack() {
			@Override
			public void onSuccess(String sn) {
				Toast.makeText(getActivity(),"设置成功",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(String sn, int errCode) {
				Toast.makeText(getActivity(),"错误",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onTimeOut(String sn) {
				Toast.makeText(getActivity(),"超时",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String sn, byte[] value) {
				Toast.makeText(getActivity(),"设置成功-有返回值",Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
