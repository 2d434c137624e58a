/*
 * Tracks one trip's driving habits with two one-second loop timers started by startNoteData. One
 * samples the stored speed into count, total, average, minimum and maximum; the other counts ticks
 * as drive time and adds the distance between successive converted locations. getModel reads these
 * volatile fields into an ObdHabitImmediateModel, and onDestroy cancels both timers and zeroes
 * every accumulator so the next start begins a fresh trip.
 */
package com.ym.weltero.zmx.module.vehicle.controller;

import cn.weltero.framework.components.gis.bean.Coordinate;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.timer.handler.HandlerTaskTimer;
import com.ym.weltero.zmx.module.location.LocationConversion;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;
import com.ym.weltero.zmx.module.vehicle.model.ObdHabitImmediateModel;

import java.util.concurrent.TimeUnit;

/**
 * 行车习惯 即时上报数据管理
 */
public class ObdDriverController {

    private static final int SPEED_TIME = 1;
    private static final long MILEAGE_TIME = 1;
    private static final String SPEED_TAG = "speed_tag";
    private static final String MILEAGE_TAG = "mileage_tag";

    /**
     * Number of speed samples so far; it is the divisor for the average and marks the first
     * sample.
     */
    private volatile long countSpeed;
    private volatile int minSpeed;
    private volatile int maxSpeed;
    private volatile int avgSpeed;
    /**
     * Incremented once per mileage tick, so with a one-second period it approximates elapsed
     * seconds.
     */
    private volatile int driveTime;
    private volatile long speedTotal;
    private volatile int mileageTotal;
    private volatile DPoint lastPoint;
    private volatile DPoint currentPoint;

    private HandlerTaskTimer.Builder speedTimer = HandlerTaskTimer.getInstance().newBuilder();
    private HandlerTaskTimer.Builder mileageTimer = HandlerTaskTimer.getInstance().newBuilder();

    /**
     * 开始记录 行车习惯 车辆的速度 里程 记录
     */
    public void startNoteData() {
        noteSpeed();
        noteMileage();
    }

    /**
     * 结束行车习惯 记录
     */
    private void stopNoteData() {
        if (speedTimer != null) {
            speedTimer.cancel();
        }
        if (mileageTimer != null) {
            mileageTimer.cancel();
        }
    }

    /**
     * 获取行车习惯类
     *
     * @return 数据类
     */
    public ObdHabitImmediateModel getModel() {
        ObdHabitImmediateModel obdHabitImmediateModel = new ObdHabitImmediateModel();
        obdHabitImmediateModel.setSpeed(new ObdHabitImmediateModel.Speed(avgSpeed, maxSpeed, minSpeed));
        obdHabitImmediateModel.setDrivingTime(driveTime);
        // Start is the stored custom-parameter time and end is now in epoch seconds;
        // DriverHabitFrame subtracts them to get driving time.
        obdHabitImmediateModel.setStartTime(DeviceDataManager.getLong(DeviceDataManager.KEY_CUSTOM_PARAM_TIME));
        obdHabitImmediateModel.setEndTime(System.currentTimeMillis() / 1000);
        obdHabitImmediateModel.setMileage(mileageTotal);
        return obdHabitImmediateModel;
    }

    /**
     * 记录速度
     */
    private void noteSpeed() {
        speedTimer.cancel();
        speedTimer.period(SPEED_TIME, TimeUnit.SECONDS).loopExecute().tag(SPEED_TAG).accept(() -> {
            // A stored "0.0" is mapped to "0" and a missing key defaults to "0". Other values are
            // parsed and truncated toward zero, so "36.8" gives 36, and a non-numeric string makes
            // parseDouble throw.
            int speed = (int) Double.parseDouble(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_SPEED, "0").equals("0.0") ? "0" :
                    SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_SPEED, "0"));
            countSpeed = countSpeed + 1;
            speedTotal = speedTotal + speed;

            // Integer average, never dividing by zero since countSpeed is at least 1 here: samples
            // 30 and 31 give 61 / 2 = 30.
            avgSpeed = (int) (speedTotal / countSpeed);
            // The first sample seeds both extremes, overriding the reset zeros; speeds 40, 20, 50
            // end with min 20 and max 50.
            minSpeed = countSpeed == 1 || minSpeed > speed ? speed : minSpeed;
            maxSpeed = countSpeed == 1 || maxSpeed < speed ? speed : maxSpeed;
        }).start();
    }

    /**
     * 记录里程 及 驾驶时长
     */
    private void noteMileage() {
        mileageTimer.cancel();
        mileageTimer.period(MILEAGE_TIME, TimeUnit.SECONDS).loopExecute().tag(MILEAGE_TAG).accept(() -> {
            double lng ;
            double lat ;
            driveTime++;
            // 获取转换后的经纬度
            Coordinate location = LocationConversion.getConversionLocation();
            lng = location.getLng();
            lat = location.getLat();
            // The first tick only records a start point, so it adds no distance.
            if (lastPoint == null) {
                lastPoint = new DPoint();
                lastPoint.setLatitude(lat);
                lastPoint.setLongitude(lng);
            } else {
                currentPoint = new DPoint();
                currentPoint.setLatitude(lat);
                currentPoint.setLongitude(lng);
                float distance = CoordinateConverter.calculateLineDistance(lastPoint, currentPoint);
                // Compound assignment narrows the float sum back to int each tick, dropping the
                // fraction: 12 + 2.7 gives 14.
                mileageTotal += distance;
                lastPoint.setLatitude(currentPoint.getLatitude());
                lastPoint.setLongitude(currentPoint.getLongitude());
            }
        }).start();
    }

    public void onDestroy(){
        stopNoteData();
        countSpeed = 0;
        minSpeed = 0;
        maxSpeed = 0;
        avgSpeed = 0;
        speedTotal = 0;
        mileageTotal = 0;
        driveTime = 0;
        lastPoint = null;
        currentPoint = null;
    }

}
