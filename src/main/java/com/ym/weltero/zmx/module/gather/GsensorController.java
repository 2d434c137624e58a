/*
 * Keeps a rolling window of accelerometer samples and turns it into a safety-monitoring payload
 * for another controller. onSensorChanged feeds collect, which holds the 32 newest three-axis
 * readings, newest first. convert packs them with a status code into a
 * SafetyMonitoringFrame.Model, and startToUpload sends that as ACTON_SAFETY_MONITORING. An
 * ACTION_GATHER_SENSOR intent captures and sends in one step. The local receiver splits this in
 * two: it captures on ACTION_ONLY_GATHER_SENSOR and sends later on ACTION_SEND_SENSOR, with the
 * bundle field linking the two.
 */
package com.ym.weltero.zmx.module.gather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.module.vehicle.frame.SafetyMonitoringFrame;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GsensorController extends AbstractController implements SensorEventListener {
	/**
	 * The flag values are distinct powers of two (1, 4, 8), so they can be combined with bitwise
	 * OR without overlapping.
	 */
	public static final int STOP_CRASH_CHECK = 1;
	/**
	 * 移动撞车检测
	 */
	public static final int MOVE_CRASH_CHECK = 1 << 2;
	/**
	 * 移动撞车检测 （高频率）
	 */
	public static final int MOVE_CRASH_CHECK_HIGH = 1 << 3;
	
	private SensorManager mSensorManager;
	private static final String TAG = "sensorTag";
	/**
	 * 上传字节数（32条 * 3轴）
	 */
	private static final int MAX_LENGTH = 96;
	/**
	 * 缓冲32条
	 */
	private static final int MAX_SIZE = 32;

	/**
	 * The newest reading is at index 0. collect caps the list at MAX_SIZE, so convert reads at
	 * most 32 entries and fills at most MAX_LENGTH bytes.
	 */
	private LinkedList<Float[]> mSensorList = new LinkedList<>();
	private boolean isRegister;
	/**
	 * Holds the snapshot made on ACTION_ONLY_GATHER_SENSOR until ACTION_SEND_SENSOR arrives; a
	 * second capture before a send replaces the first.
	 */
	private Bundle bundle;
	/**
	 * True only while convert is reading mSensorList, so onSensorChanged skips new samples instead
	 * of changing the list mid-read.
	 */
	private boolean isTempStop;
	
	@Override
	public String getControllerName() {
		return "Controller_Gsensor";
	}

	@Override
	public void onCreate() {
		mSensorManager = (SensorManager) GlobalApplication.getInstance()
				.getSystemService(Context.SENSOR_SERVICE);
		registerListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ActionDefine.ACTION_ONLY_GATHER_SENSOR);
		intentFilter.addAction(ActionDefine.ACTION_SEND_SENSOR);
		mEngineService.registerReceiver(receiver, intentFilter);
	}

	@Override
	public List<String> getRegisterIntentActionList() {
		List<String> actionList = new ArrayList<>();
		actionList.add(ActionDefine.ACTION_GATHER_SENSOR);
		actionList.add(ActionDefine.ACTION_IME_ACC_STATE);
		return actionList;
	}

	@Override
	public void handlerIntent(Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}
		
		if (ActionDefine.ACTION_GATHER_SENSOR.equals(intent.getAction())) {
			int status = intent.getIntExtra(SpKeyConst.KEY_SENSOR_STATUS,
					0);
			upload(status);
		} else if (ActionDefine.ACTION_IME_ACC_STATE.equals(intent.getAction())) {
			Bundle bundle = intent.getBundleExtra(SpKeyConst.KEY_EXTRAS);
			if (bundle == null) {
				return;
			}
			boolean state = bundle.getBoolean("state", false);
			// Unregistering first keeps the listener from being registered twice when ACC turns on
			// again.
			if (state) {
				unRegisterListener();
				registerListener();
			}
		}
	}

	@Override
	public void onDestroy() {
		mSensorList.clear();
		unRegisterListener();
		mSensorManager = null;
		mEngineService.unregisterReceiver(receiver);
	}
	
	private void registerListener() {
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) GlobalApplication.getInstance()
					.getSystemService(Context.SENSOR_SERVICE);
		}
		Sensor sensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		// upload checks this flag to register again after unRegisterListener has cleared it.
		isRegister = true;
	}

	private void unRegisterListener() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		isRegister = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
			return;
		}
		if (event.values == null || event.values.length < 3) {
			return;
		}
		if (isTempStop) {
			return;
		}
		// Only the first three values (x, y, z) are kept, boxed to Float for the list.
		collect(new Float[] { event.values[0], event.values[1],
				event.values[2] });
	}

	private void collect(Float[] value) {
		// Evicting the oldest (last) entry before adding keeps the list at 32; for example, the
		// 33rd reading drops the very first one.
		if (mSensorList.size() >= MAX_SIZE) {
			mSensorList.removeLast();
		}
		mSensorList.addFirst(value);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (ActionDefine.ACTION_ONLY_GATHER_SENSOR.equals(intent.getAction())) {
				int status = intent.getIntExtra(SpKeyConst.KEY_SENSOR_STATUS, 0);
				bundle = convert(status);
			} else if (ActionDefine.ACTION_SEND_SENSOR.equals(intent.getAction())) {
				if (bundle != null) {
					startToUpload(bundle);
					// Cleared after sending, so a repeated ACTION_SEND_SENSOR without a new
					// capture sends nothing.
					bundle = null;
				}
				
			}
		}
	};

	
	private void startToUpload(Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction(ActionDefine.ACTON_SAFETY_MONITORING);
		intent.putExtras(bundle);
		sendIntentToOtherController(intent);
		
		LogHelper.getInstance().d(TAG, "receiver end upload success: ");
	}

	private void upload(int status) {
		
		LogHelper.getInstance().d(TAG, " receiver start status: " + status + " isRegister: " + isRegister);
		
		// Restores sampling if the listener was removed; the snapshot taken right after still uses
		// whatever readings are already buffered.
		if (!isRegister) {
			registerListener();
		}
		Bundle bundle = convert(status);
		if (bundle != null) {
			startToUpload(bundle);
		}
	}

	private Bundle convert(int status) {
		isTempStop = true;
		Bundle bundle = null;
		try {
			// Slots that are not reached stay zero, so with only 10 readings, bytes 30 to 95 are
			// 0.
			byte[] bytes = new byte[MAX_LENGTH];
			int count = 0;

			for (int k = 0, size = mSensorList.size(); (k < size)
					&& (k < MAX_SIZE); k++) {
				Float[] f = mSensorList.get(k);
				for (float v : f) {
					// Each axis is narrowed to a byte: 9.81 becomes 9 and -3.7 becomes -3, while
					// values past the byte range wrap, e.g. 200.0 becomes -56.
					bytes[count++] = (byte) v;
				}
			}
			bundle = new Bundle();
			SafetyMonitoringFrame.Model model = new SafetyMonitoringFrame.Model();
			model.bytes = bytes;
			model.status = status;
			bundle.putSerializable("model", model);
			
			LogHelper.getInstance().d(TAG, "receiver convert success: " + status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		isTempStop = false;
		return bundle;
	}
}
