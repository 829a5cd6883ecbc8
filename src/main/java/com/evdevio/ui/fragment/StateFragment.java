/*
 * Status page that decodes status frames from the current device into a speed dial, a battery
 * level, a gear label and a fault list. BleBaseFragment filters events by MAC and passes frames to
 * onDeviceReceiveData, which checks the header and hands each field to a show method. Speed is
 * converted with wheel settings from SharePre, stored on the LeDevice and animated on the
 * DashboardView. Each fault bit found is also written to TroubleDao, where ControlFragment reads
 * it. The show methods use the views and the mSharePre that onCreateView sets up.
 */
package com.evdevio.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdevio.bean.LeDevice;
import com.evdevio.bean.Trouble;
import com.evdevio.bicyclet.R;
import com.evdevio.ble.BicBleManager;
import com.evdevio.ble.data.ConvertUtils;
import com.evdevio.db.SharePre;
import com.evdevio.db.TroubleDao;
import com.evdevio.ui.ScanActivity;
import com.evdevio.ui.SettingActivity;
import com.evdevio.ui.view.DashboardView;

public class StateFragment extends BleBaseFragment implements View.OnClickListener {
	private View mContentView;
	public DashboardView mDashboardView;
	/**
	 * This mTextBattery hides the base class field of the same name; both are looked up from
	 * R.id.tv_battery, and showBattery writes through this one.
	 */
	private TextView mTextTrouble,mTextDw,mTextBattery;
	private SharePre mSharePre;
	private ImageView mIvBattery;
	public static Fragment newInstance() {
		Fragment mFragment = new StateFragment();
		mFragment.setArguments(null);
		return mFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContentView = inflater
				.inflate(R.layout.fragment_state, container, false);
		mSharePre = new SharePre(getActivity());
		findViews();
		// Called after findViews so the base class picks up the connection indicator from the same
		// layout and resets its connect flag.
		initStateView(mContentView);
		return mContentView;
	}

	private void findViews() {
		mDashboardView = mContentView.findViewById(R.id.dashboard_view);
		mTextTrouble = mContentView.findViewById(R.id.tv_trouble);
		mTextDw = mContentView.findViewById(R.id.tv_dw);
		mIvBattery = mContentView.findViewById(R.id.iv_battery);
		mTextBattery = mContentView.findViewById(R.id.tv_battery);
		mContentView.findViewById(R.id.dashboard_view).setOnClickListener(this);
		mContentView.findViewById(R.id.tv_setting).setOnClickListener(this);
		mContentView.findViewById(R.id.tv_connect).setOnClickListener(this);
	}
	@Override
	public void onDeviceConnected(LeDevice leDevice) {

	}

	@Override
	public void onDeviceDisconnect(LeDevice leDevice) {
		// Drives the dial back to 0 and stores 0 on the device record, also while an animation runs.
		showSpeed(0);
	}

	@Override
	public void onReceiveData(final String mac, final byte[] data) {
		super.onReceiveData(mac,data);
	}

	@Override
	public void onDeviceReceiveData(String mac, byte[] data) {
		System.out.println("onDeviceReceiveData");

		// status frame: 0x55 header, 0xA3 type, then state bits, gear, speed (low, high), battery
		if(data.length >= 8 && data[0] == 0x55 && data[2] == (byte)0xA3){
			byte trouble = data[3];
			byte dw = data[4];
			byte speed1 = data[5];
			byte speed2 = data[6];
			// The high byte's bit string comes first, so it supplies the more significant digits
			// of the base-2 number that is parsed.
			int speed = Integer.parseInt(ConvertUtils.byteToBit(speed2)+ConvertUtils.byteToBit(speed1),2);
			byte battery = data[7];
			showBattery(battery);
			showSpeed(speed);
			showTrouble(trouble);
			showDw(dw);
		}
	}

	private void showBattery(byte battery) {
		int batteryRes = R.drawable.energy_0;
		int batteryText = 0;
		// Levels 1 to 10 pick the matching 10% step; any other value, including 0 or a negative
		// byte, keeps the empty icon and 0%.
		switch (battery){
			case 1:
				batteryRes = R.drawable.energy_10;
				batteryText = 10;
				break;
			case 2:
				batteryRes = R.drawable.energy_20;
				batteryText = 20;
				break;
			case 3:
				batteryRes = R.drawable.energy_30;
				batteryText = 30;
				break;

			case 4:
				batteryRes = R.drawable.energy_40;
				batteryText = 40;
				break;
			case 5:
				batteryRes = R.drawable.energy_50;
				batteryText = 50;
				break;
			case 6:
				batteryRes = R.drawable.energy_60;
				batteryText = 60;
				break;

			case 7:
				batteryRes = R.drawable.energy_70;
				batteryText = 70;
				break;
			case 8:
				batteryRes = R.drawable.energy_80;
				batteryText = 80;
				break;
			case 9:
				batteryRes = R.drawable.energy_90;
				batteryText = 90;
				break;
			case 10:
				batteryRes = R.drawable.energy_100;
				batteryText = 100;
				break;
		}
		mIvBattery.setImageResource(batteryRes);
		mTextBattery.setText(batteryText+"%");
	}

	/**
	 * Set to false by the listener when the animator starts and back to true on end or cancel;
	 * showSpeed reads it to know whether mSpeedAnimator is still running.
	 */
	public boolean isAnimFinished =true;
	private ObjectAnimator mSpeedAnimator;
	private void showSpeed(int speed) {
		int jd = mSharePre.getJd();
		double PI = 3.14159;
		// The double product is truncated to int, then divided twice with integer division, which
		// truncates again. For speed 5 with getLj 1 and getJd 1, 113097 / 6 gives 18849, and 18849
		// / 1000 gives 18.
		int speedKmh = (int) (speed * 3600 * 2 * mSharePre.getLj() * PI) / (jd * 6) / 1000;
		// The converted speed is stored on the device record.
		LeDevice dev = BicBleManager.getInstance().getLeDevice(getMac());
		if (dev != null) {
			dev.speed = speedKmh;
		}
		// A run still going is cancelled, so the new value starts from where the dial stands.
		if(!isAnimFinished){
			mSpeedAnimator.cancel();
		}
		// cancel calls the listener's onAnimationCancel, which sets isAnimFinished back to true,
		// so this second check lets the new run start.
		if(isAnimFinished){
			// Starts from the dial's current velocity and reaches the new speed in 1500 ms at a
			// constant rate; the update listener pushes each step to setVelocity.
			ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mDashboardView, "mRealTimeValue",
					mDashboardView.getVelocity(),speedKmh);
			objectAnimator.setDuration(1500).setInterpolator(new LinearInterpolator());
			objectAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					isAnimFinished = false;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isAnimFinished = true;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					isAnimFinished =true;
				}
			});
			objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mDashboardView.setVelocity((int)animation.getAnimatedValue());
				}
			});
			objectAnimator.start();
			mSpeedAnimator = objectAnimator;
		}

	}





	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// A tap on the dial is caught but has no effect.
			case R.id.dashboard_view:
				break;
			case R.id.tv_connect:
				// As on the control page, the scan result with code 3 goes to the activity.
				getActivity().startActivityForResult(new Intent(getActivity(),
						ScanActivity.class),3);
				break;
			case R.id.tv_setting:
				getActivity().startActivity(new Intent(getActivity(),
						SettingActivity.class));
				break;
		}
	}

	private void showTrouble(byte trouble) {
		boolean xhTrouble = false;
		boolean nc1Trouble = false;
		boolean nc2Trouble = false;
		boolean scTrouble = false;
		boolean djTrouble = false;
		boolean czqTrouble = false;
		boolean zbTrouble = false;
		boolean qybhTrouble = false;
		// getBit positions 7 down to 0 each flag one fault. Every set bit adds a line to the text
		// and a new TroubleDao row, so a fault repeated in consecutive frames is stored once per
		// frame.
		if (ConvertUtils.getBit(trouble, 7) == 1) {
			xhTrouble = true;
		}
		if (ConvertUtils.getBit(trouble, 6) == 1) {
			nc1Trouble = true;
		}
		if (ConvertUtils.getBit(trouble, 5) == 1) {
			nc2Trouble = true;
		}
		if (ConvertUtils.getBit(trouble, 4) == 1) {
			scTrouble = true;
		}
		if (ConvertUtils.getBit(trouble, 3) == 1) {
			djTrouble = true;
		}
		if (ConvertUtils.getBit(trouble, 2) == 1) {
			czqTrouble = true;
		}
		if (ConvertUtils.getBit(trouble, 1) == 1) {
			zbTrouble = true;
		}
		if (ConvertUtils.getBit(trouble, 0) == 1) {
			qybhTrouble = true;
		}
		StringBuffer sbTrouble = new StringBuffer();
		if (xhTrouble) {
			sbTrouble.append("巡航\n");
			saveTrouble("巡航");
		}
		if (nc1Trouble) {
			sbTrouble.append("NC1故障\n");
			saveTrouble("NC1故障");
		}
		if (nc2Trouble) {
			sbTrouble.append("NC2故障\n");
			saveTrouble("NC2故障");
		}
		if (scTrouble) {
			sbTrouble.append("刹车故障\n");
			saveTrouble("刹车故障");
		}
		if (djTrouble) {
			sbTrouble.append("电机故障\n");
			saveTrouble("电机故障");
		}
		if (czqTrouble) {
			sbTrouble.append("控制器故障\n");
			saveTrouble("控制器故障");
		}
		if (zbTrouble) {
			sbTrouble.append("转把故障\n");
			saveTrouble("转把故障");
		}
		if (qybhTrouble) {
			sbTrouble.append("欠压保护故障\n");
			saveTrouble("欠压保护故障");
		}
		// A frame with no bits set clears the fault text.
		mTextTrouble.setText(sbTrouble.toString());
	}
	private void saveTrouble(String tips){
		Log.i("StateFragment",tips);
		Trouble trouble = new Trouble();
		trouble.setMac(getMac());
		trouble.setTrouble(tips);
		TroubleDao troubleDao = new TroubleDao(getActivity());
		troubleDao.addTrouble(trouble);
	}



	private void showDw(byte dw) {
		// Gear 0 clears the label; a value above 4 or below 0 leaves the previous label in place.
		switch (dw){
			case 0:
				mTextDw.setText("");
				break;
			case 1:
				mTextDw.setText("一档");
				break;
			case 2:
				mTextDw.setText("二档");
				break;
			case 3:
				mTextDw.setText("三档");
				break;
			case 4:
				mTextDw.setText("四档");
				break;

		}
	}
}
