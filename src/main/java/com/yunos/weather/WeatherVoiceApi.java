package com.yunos.weather;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.yunos.weather.aidl.IWeatherVoiceService;
import com.yunos.weather.aidl.WeatherVoiceMap;
import com.yunos.weather.aidl.resultCallback;

/**
 * Process-wide entry point to the weather voice service. Call init once with a Context before any
 * request, since every later bind uses that Context.
 */
public class WeatherVoiceApi {
	private static final String TAG = "WeatherVoiceApi";

	private static WeatherVoiceApi mInstance = null;
	private IWeatherVoiceService mService;
	private Context mContext;

	private WeatherVoiceMap mWeatherMap = new WeatherVoiceMap();
	private OnGetWeatherCallback mOnGetWeatherCallBack;
	private boolean mOnFailedRetry = false;
	private boolean mBound = false;

	private WeatherVoiceApi() {

	}

	/**
	 * Creates the single shared instance lazily on the first call.
	 */
	public static WeatherVoiceApi getInstance() {
		if (mInstance == null) {
			mInstance = new WeatherVoiceApi();
		}
		return mInstance;
	}

	public interface OnGetWeatherCallback {
		public void onGetWeatherResult(String result);
	}

	/**
	 * @Description: init and bind server
	 */
	public void init(Context context) {
		mContext = context;
		bindToService(context);
	}

	// bind to the weather voice service
	private void bindToService(Context context) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.WeatherVoiceService");
		intent.setPackage("com.yunos.weatherservice");
		boolean bundReturn = context.bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		Log.i(TAG, "bindToService -----" + bundReturn);
		if (bundReturn) {
			mBound = true;
		}
	}

	/**
	 * On connect, replays the one request that arrived while the service was unbound, then clears
	 * the retry flag.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			Log.i(TAG, " onServiceDisconnected ");
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IWeatherVoiceService.Stub.asInterface(service);
			if (mOnFailedRetry) {
				getWeatherResult(mWeatherMap, mOnGetWeatherCallBack);
			}
			mOnFailedRetry = false;
		}
	};

	/**
	 * @Description: requests the weather result; if the service is not bound
	 *               yet, the request is kept and retried once it connects.
	 * @param cmds
	 *            the request key value map; null is reported to the callback.
	 * @param callback
	 *            request callback for result.
	 */
	public void getWeatherResult(WeatherVoiceMap cmds,
			final OnGetWeatherCallback callback) {
		// The callback must not be null, because even this error is reported through it.
		if (cmds == null) {
			callback.onGetWeatherResult("search cmds is null");
			return;
		}
		if (mService != null) {
			try {
				mOnFailedRetry = false;
				mService.getWeatherVoice(cmds, new resultCallback.Stub() {

					@Override
					public void showResult(String result) throws RemoteException {
						// Invoked through the binder, so it can arrive off the main thread.
						callback.onGetWeatherResult(result);
						Log.i(TAG, "onGetWeatherResult" + result);
					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
				// A remote failure is passed to the caller as text, through the same channel as a
				// normal result.
				callback.onGetWeatherResult(e.toString());
			}
		} else {
			Log.i(TAG, " getWeatherResult mservice is null");
			// Only one pending request is kept. A second call before the service connects replaces
			// the first request and its callback.
			mWeatherMap = cmds;
			mOnGetWeatherCallBack = callback;
			mOnFailedRetry = true;
			bindToService(mContext);
		}
	};

	/**
	 * @Description: must to call when recycle.
	 */
	public void destroy() {
		// Unbinds whenever a bind succeeded, also after onServiceDisconnected has cleared mService.
		if (mBound) {
			Log.i(TAG, "destroy srvice -----");
			mContext.unbindService(serviceConnection);
			mBound = false;
		}
	}
}
