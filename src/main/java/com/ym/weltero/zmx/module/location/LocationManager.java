/*
 * Wraps one location client in a process-wide singleton. location() configures and starts a
 * session, and onLocationChanged receives each fix. That method hands the fix to the current
 * callback, writes its fields to shared preferences and appends it to an in-memory track. The
 * track keeps the latest 20 points unless the collision flag is set; then it grows until
 * resetRecorder. Each location() call overwrites the callback, mode and ACC status, so the last
 * caller owns the callback.
 */
package com.ym.weltero.zmx.module.location;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.BuildConfig;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.module.uploader.data.model.LocationData;
import com.ym.weltero.zmx.module.uploader.interf.CallBack;

import java.util.ArrayList;
import java.util.List;

public class LocationManager implements AMapLocationListener {

    private static final String TAG = "ZMXLocationManager";
    /**
     * Interval while ACC is on: 1000 ms, one fix per second.
     */
    private static final long TIME_INTERVAL_ACC_ON = 1000L;
    /**
     * Interval while ACC is off: 1,800,000 ms, which is 30 minutes.
     */
    private static final long TIME_INTERVAL_ACC_OFF = 1800000L;
    private static LocationManager sInstance;
    private final Context mContext;
    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;
    /**
     * True from location() until stopLocation(); lets location() stop a running session before
     * reconfiguring it.
     */
    private boolean isStart;
    private boolean accStatus;
    private CallBack<AMapLocation> callback;
    /**
     * When true, onLocationChanged stops the client after the first result, whether it succeeded
     * or failed.
     */
    private boolean onceLocation;
    /**
     * Fixes recorded by onRecorder; getLocationList returns this same list rather than a copy.
     */
    private List<LocationData> locationList = new ArrayList<>();
    /**
     * While set, onRecorder stops trimming locationList to 20 entries.
     */
    private boolean collisionHappenedFlag;

    /**
     * 单例模式
     */
    public static LocationManager getInstance(Context context) {
        // Keeps the Context from the first call; contexts passed on later calls are ignored.
        if (sInstance == null) {
            sInstance = new LocationManager(context);
        }
        return sInstance;
    }

    private LocationManager(Context context) {
        this.mContext = context;
    }

    /**
     * Each call replaces the callback, mode and interval. A running session is stopped first, so
     * only one session is ever active. The client and option objects are reused across calls; after
     * onDestroy a new client is built.
     */
    public void location(boolean onceLocation, boolean accStatus, CallBack<AMapLocation> callback) {
        if (isStart) {
            stopLocation();
        }
        isStart = true;
        this.onceLocation = onceLocation;
        this.callback = callback;
        this.accStatus = accStatus;
        if (mLocationClient == null) {
            //初始化定位
            mLocationClient = new AMapLocationClient(mContext);
        }
        if (mLocationOption == null) {
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
        }
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //设置是否返回传感器定位信息
        mLocationOption.setSensorEnable(true);
        //设置定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //关闭gps优先定位
        mLocationOption.setGpsFirst(false);
        // Single-shot mode prefers GPS with a 5000 ms first-fix timeout, overriding the
        // setGpsFirst(false) above. Continuous mode takes its interval from accStatus.
        if (onceLocation) {
            mLocationOption.setOnceLocation(true);
            mLocationOption.setOnceLocationLatest(true);
            mLocationOption.setGpsFirst(true);
            //设置gps首次定位超时时间。
            mLocationOption.setGpsFirstTimeout(5000);
        } else {
            // The option object is reused across calls, so single-shot flags left by an earlier
            // call must be cleared explicitly.
            mLocationOption.setOnceLocationLatest(false);
            mLocationOption.setOnceLocation(false);
            mLocationOption.setInterval(accStatus ? TIME_INTERVAL_ACC_ON : TIME_INTERVAL_ACC_OFF);
        }
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Stops updates but keeps the client, so the next location() call can reuse it.
     */
    private void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            isStart = false;
        }
    }

    /**
     * Unlike stopLocation, this releases the client. The option object and callback field stay;
     * the next location() call overwrites the callback.
     */
    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            // The next location call builds a new client; a destroyed one no longer locates.
            mLocationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The callback sees every result, errors included, before any preference is written.
        // Stored keys read inside it therefore still hold the previous fix.
        if (callback != null) {
            callback.callBack(amapLocation);
        }
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                int locationType = amapLocation.getLocationType();
                float accuracy = amapLocation.getAccuracy();
                // Fixes of location type 6 with accuracy of 500 or more are only logged as
                // warnings; they are still stored below.
                if (locationType == 6) {
                    if (accuracy >= 500) {
                        LogHelper.getInstance().w(TAG,
                                "locationType: " + locationType + " == accuracy: " + accuracy);
                    }
                }
                String address = amapLocation.getAddress();
                // Drops everything up to and including the first 省, so "X省Y市" becomes "Y市"; an
                // address without it is kept whole.
                int index = address.indexOf("省");
                if (index != -1 && (address.length() >= (index + 1))) {
                    address = address.substring(index + 1);
                }
                // If nothing is left, the address is rebuilt from city, district, street and
                // number. If that is also empty, the previously stored address remains.
                if (!TextUtils.isEmpty(address)) {
                    SharePreferenceUtil.getInstance()
                            .putString(SpKeyConst.KEY_ADDRESS, address);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(amapLocation.getCity());
                    sb.append(amapLocation.getDistrict());
                    sb.append(amapLocation.getStreet());
                    sb.append(amapLocation.getStreetNum());
                    if (!TextUtils.isEmpty(sb.toString())) {
                        SharePreferenceUtil.getInstance()
                                .putString(SpKeyConst.KEY_ADDRESS, sb.toString());
                    }
                }
                SharePreferenceUtil.getInstance()
                        .putString(SpKeyConst.KEY_CITY_CODE, amapLocation.getCityCode());
                // Coordinates are saved only when both are positive, so a zero fix never
                // overwrites the last position that LocationConversion reads.
                if (amapLocation.getLatitude() > 0 && amapLocation.getLongitude() > 0) {
                    SharePreferenceUtil.getInstance()
                            .putString(SpKeyConst.KEY_LATITUDE,
                                    String.valueOf(amapLocation.getLatitude()));
                    SharePreferenceUtil.getInstance()
                            .putString(SpKeyConst.KEY_LONGITUDE,
                                    String.valueOf(amapLocation.getLongitude()));
                }
                // Speed is stored in km/h: the reported metres per second times 3.6, so 10 m/s
                // becomes 36.0.
                SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_SPEED,
                        String.valueOf(amapLocation.getSpeed() * 3.6));
                SharePreferenceUtil.getInstance()
                        .putString(SpKeyConst.KEY_BEARING,
                                String.valueOf(amapLocation.getBearing()));
                SharePreferenceUtil.getInstance()
                        .putInt(SpKeyConst.KEY_SATELLITE_NUMBER,
                                amapLocation.getSatellites());
                SharePreferenceUtil.getInstance()
                        .putString(SpKeyConst.KEY_ACCURACY,
                                String.valueOf(amapLocation.getAccuracy()));
                SharePreferenceUtil.getInstance()
                        .putString(SpKeyConst.KEY_LOCATION_TYPE,
                                String.valueOf(amapLocation.getLocationType()));
                SharePreferenceUtil.getInstance()
                        .putString(SpKeyConst.KEY_ALTITUDE,
                                String.valueOf(amapLocation.getAltitude()));
                // Only successful fixes reach the track.
                onRecorder(amapLocation);
            } else {
                //ErrCode是错误码，errInfo是错误信息
                if (BuildConfig.DEBUG) {
                    LogHelper.getInstance()
                            .e(TAG, "location Error, ErrCode:" + amapLocation.getErrorCode()
                                    + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
        }

        // Also runs after error results, so a single-shot session ends on its first callback
        // whatever the outcome.
        if (onceLocation) {
            stopLocation();
        }
    }


    /**
     * Keeps a rolling window. With 20 entries and no collision flag, the oldest is removed before
     * appending, so the size stays 20; with the flag set, every fix is appended.
     */
    private void onRecorder(AMapLocation amapLocation) {
        LocationData location = new LocationData();
        location.time = System.currentTimeMillis();
        location.lat = amapLocation.getLatitude();
        location.lng = amapLocation.getLongitude();
        location.speed = amapLocation.getSpeed() * 3.6f;
        location.accStatus = accStatus;
        if (collisionHappenedFlag) {
            locationList.add(location);
        } else {
            if (locationList.size() >= 20) {
                locationList.remove(0);
            }
            locationList.add(location);
        }
    }

    public List<LocationData> getLocationList() {
        return locationList;
    }

    /**
     * While true, the track is not trimmed. resetRecorder clears both the track and this flag.
     */
    public void setCollisionHappenedFlag(boolean collisionHappenedFlag) {
        this.collisionHappenedFlag = collisionHappenedFlag;
    }

    /**
     * Empties the track and returns it to the 20-entry rolling mode.
     */
    public void resetRecorder() {
        locationList.clear();
        collisionHappenedFlag = false;
    }
}
