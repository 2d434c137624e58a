/*
 * Schedules three repeating uploads, each of which calls VehicleManager.fetch with a Protocol
 * code. Location batches run every obdLocationTime seconds, and traffic statistics and driving
 * behaviour run every 80 seconds. Each send method cancels its own timer before restarting it, so
 * calling one again resets its schedule. close cancels all three timers. Location ticks gather
 * fixes on a worker thread into shared buffers and upload one batch for every five fixes.
 */
package com.ym.weltero.zmx.module.vehicle.util;

import android.os.Bundle;

import cn.weltero.framework.components.gis.bean.Coordinate;

import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.timer.handler.HandlerTaskTimer;
import com.ym.weltero.zmx.module.location.LocationConversion;
import com.ym.weltero.zmx.module.vehicle.DriverCar;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;
import com.ym.weltero.zmx.module.vehicle.frame.ObdLocationFrame;
import com.ym.weltero.zmx.module.vehicle.manager.VehicleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LongConnectTimer {

    // Desc: obd定位上传
    private static final int OBD_COMPREHENSIVE_TIME = 80000;
    private static final int OBD_COMPREHENSIVE_IMMEDIATE_TIME = 80000;
    private static final String OBD_LOCATION_TAG = "obd_location_tag";
    private static final int OBD_HABIT_IMMEDIATE_TIME = 80000;
    // Desc: 流量数据上传
    private static final int TRAFFIC_STAT_TIME = 80;
    private static final String TRAFFIC_STAT_TAG = "traffic_stat_tag";
    // Desc: 驾驶习惯上传
    private static final int DRIVE_BEHAVIOR_TIME = 80;
    private static final String DRIVE_BEHAVIOR_TAG = "drive_behavior_tag";
    private static LongConnectTimer instance;
    /**
     * The location period in seconds, 5 by default. setObdLocationTime restarts the location timer
     * only when the value really changes; setting 5 again does nothing.
     */
    private volatile int obdLocationTime = 5;
    private volatile HandlerTaskTimer.Builder obdLocationTimer;
    private volatile HandlerTaskTimer.Builder trafficStatTimer;
    private volatile HandlerTaskTimer.Builder driveBehaviorTimer;
    /**
     * Longitude and latitude are stored in pairs, so ten entries hold five fixes. The two buffers
     * hold one hex time and one hex speed per fix, in the same order.
     */
    private List<Double> gps;
    private StringBuffer gpsTImeSb;
    private StringBuffer gpsSpeedSb;

    private LongConnectTimer() {
        obdLocationTimer = HandlerTaskTimer.getInstance().newBuilder();
        trafficStatTimer = HandlerTaskTimer.getInstance().newBuilder();
        driveBehaviorTimer = HandlerTaskTimer.getInstance().newBuilder();
    }

    public int getObdLocationTime() {
        return obdLocationTime;
    }

    public void setObdLocationTime(int obdLocationTime) {
        if (this.obdLocationTime != obdLocationTime) {
            this.obdLocationTime = obdLocationTime;
            sendObdLocation();
        }
    }
    public static LongConnectTimer getInstance() {
        if (instance == null) {
            instance = new LongConnectTimer();
        }
        return instance;
    }

    /**
     * 上传定位信息
     */
    public void sendObdLocation() {
        obdLocationTimer.cancel();
        obdLocationTimer.period(obdLocationTime, TimeUnit.SECONDS).tag(OBD_LOCATION_TAG).loopExecute().accept(() -> {
            // A new batch starts on the first tick, or on the tick after a full batch was sent.
            // New objects are created rather than cleared, so the model already handed to fetch
            // keeps its own lists.
            if (gps == null || gps.size() >= 10) {
                gps = new ArrayList<>();
                gps.clear();
                gpsTImeSb = new StringBuffer();
                gpsSpeedSb = new StringBuffer();
            }

            if (System.currentTimeMillis() / 1000 != 0) {
                // Reading the fix and speed runs off the timer thread through
                // ThreadManager.post(ThreadManager.THREAD_WORKER, ...).
                ThreadManager.post(ThreadManager.THREAD_WORKER, () -> {
                    Coordinate gpsCoordinate = LocationConversion.getConversionLocation();
                    gps.add(gpsCoordinate.getLng());
                    gps.add(gpsCoordinate.getLat());
                    int time = (int) (System.currentTimeMillis() / 1000);
                    // Integer.toHexString adds no padding. For example, 255 seconds gives "FF".
                    String hexStr = Integer.toHexString(time).toUpperCase();

                    gpsTImeSb.append(hexStr);

                    // The stored speed is parsed as a double and truncated. For example, "42.7"
                    // becomes 42.
                    int speed = (int) Double.parseDouble(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_SPEED, "0"));
                    // Speeds up to 15 get a leading zero, so each speed takes two lowercase hex
                    // digits. For example, 10 gives "0a" and 42 gives "2a".
                    gpsSpeedSb.append(speed > 15 ? ("" + Integer.toHexString(speed)) : ("0" + Integer.toHexString(speed)));

                    // The batch is sent only at exactly ten values, that is, after the fifth fix.
                    // The next tick then starts a new batch.
                    if (gps.size() == 10) {
                        ObdLocationFrame.TrackModel model = new ObdLocationFrame.TrackModel();
                        model.gpsTime = gpsTImeSb.toString();
                        model.gps = gps;
                        model.gpsSpeed = gpsSpeedSb.toString();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("model", model);
                        VehicleManager.getInstance().fetch(Protocol.OBD_LOCATION_1, bundle);
                    }
                });
            }
        }).start();
    }


    /**
     * 流量统计上传
     */
    public void sendTrafficStat() {
        trafficStatTimer.cancel();
        // Each tick only triggers the traffic-stat fetch with no bundle; the data comes from
        // whatever handles that protocol.
        trafficStatTimer.period(TRAFFIC_STAT_TIME, TimeUnit.SECONDS).loopExecute().tag(TRAFFIC_STAT_TAG).accept(() -> {
            VehicleManager.getInstance().fetch(Protocol.TRAFFIC_STAT_1, null);
        }).start();
    }

    /**
     * 每80秒上传一次驾驶行为
     */
    public void sendDriveBehavior(DriverCar driverCar) {
        // The driverCar passed here is captured for the whole loop, so a later call with another
        // car replaces the schedule.
        driveBehaviorTimer.cancel();
        driveBehaviorTimer.period(DRIVE_BEHAVIOR_TIME, TimeUnit.SECONDS).loopExecute().tag(DRIVE_BEHAVIOR_TAG).accept(() -> {
            // Once the car reports its OBD state as true, the timer cancels itself and sends
            // nothing. A new sendDriveBehavior call is then needed to resume.
            if (driverCar.isObdState()) {
                driveBehaviorTimer.cancel();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", driverCar.obdHabitImmediateModel());
            // Each tick sends three requests in order: the habit model in a bundle, then the two
            // comprehensive uploads with no bundle.
            VehicleManager.getInstance().fetch(Protocol.OBD_HABIT_IMMEDIATE_1, bundle);
            VehicleManager.getInstance().fetch(Protocol.OBD_COMPREHENSIVE_1, null);
            VehicleManager.getInstance().fetch(Protocol.OBD_COMPREHENSIVE_IMMEDIATE_1, null);

        }).start();
    }


    /**
     * The builders are kept, so any send method can restart its timer after close.
     */
    public void close() {
        obdLocationTimer.cancel();
        trafficStatTimer.cancel();
        driveBehaviorTimer.cancel();
    }
}
