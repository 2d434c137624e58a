/*
 * Runs two repeating timers for the serial link: a one-second GPS sender and a ten-second
 * heartbeat watchdog that clears the serial-connected flag. init must run before recordCountDown
 * can re-arm the watchdog, because recordCountDown only acts once heartBeatTimer has been built.
 * Each heartbeat resets the watchdog with the new timestamp. cancel stops both timers.
 */
package com.ym.weltero.zmx.module.vehicle.util;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.timer.handler.HandlerTaskTimer;
import com.ym.weltero.zmx.module.vehicle.handler.FrameHandler;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;
import com.ym.weltero.zmx.module.vehicle.manager.SerialPortManager;

import java.util.concurrent.TimeUnit;

public class SerialPortTimer {

    private static SerialPortTimer instance;

    private static final String GPS_TAG = "gps_tag";
    private static final String HEART_BEAT_TAG = "heart_beat_tag";

    private HandlerTaskTimer.Builder gpsTimer;
    private HandlerTaskTimer.Builder heartBeatTimer;
    /**
     * Holds the millisecond time of the last heartbeat. It stays 0 until recordCountDown runs, and
     * while it is 0 the watchdog never marks the link as down.
     */
    private volatile long heartbeatTime;

    private static final int GPS_TIME = 1;  //gps数据发送间隔，单位秒
    private static final int HEART_BEAT_TIME = 10; //心跳检查间隔，单位秒

    public static SerialPortTimer getInstance() {
        if (instance == null) {
            instance = new SerialPortTimer();
        }
        return instance;
    }

    public void init() {
        if (null == gpsTimer) {
            gpsTimer = HandlerTaskTimer.getInstance().newBuilder();
        }
        // The builder is cancelled before being reconfigured, so calling init again replaces the
        // running GPS loop rather than adding a second one.
        gpsTimer.cancel();
        gpsTimer.period(GPS_TIME, TimeUnit.SECONDS)
                .loopExecute()
                .tag(GPS_TAG)
                .accept(() -> {
                    // Frames are built and sent only while the serial-connected flag is true. Once
                    // the watchdog clears the flag, GPS sending pauses without the timer stopping.
                    if (DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_SERIAL_CONNECT)) {
                        byte[] gpsData = FrameHandler.code(RespondFrameHelper.requestGps());
                        SerialPortManager.getInstance().sendString(gpsData);
                    }
                }).start();

        if (null == heartBeatTimer) {
            heartBeatTimer = HandlerTaskTimer.getInstance().newBuilder();
        }
        heartBeat(heartbeatTime);

    }

    /**
     * Restarts the GPS loop without the connection check used in init, so frames are sent every
     * second whatever the flag says.
     */
    public void sendGps() {
        if (null == gpsTimer) {
            gpsTimer = HandlerTaskTimer.getInstance().newBuilder();
        }
        gpsTimer.cancel();
        gpsTimer.period(GPS_TIME, TimeUnit.SECONDS)
                .loopExecute()
                .tag(GPS_TAG)
                .accept(() -> {
                    LogHelper.getInstance().d("obdTextDTag", "\nAPK - 1101:111\n");
                    byte[] gpsData = FrameHandler.code(RespondFrameHelper.requestGps());
                    SerialPortManager.getInstance().sendString(gpsData);
                    LogHelper.getInstance().d("obdTextDTag", "\nAPK - 1101:222\n");
                }).start();
    }

    /**
     * The lambda captures time at scheduling, so the check uses that value for as long as this
     * schedule runs. This is why recordCountDown reschedules after each heartbeat.
     */
    private void heartBeat(long time) {
        heartBeatTimer.cancel();
        heartBeatTimer.period(HEART_BEAT_TIME, TimeUnit.SECONDS)
                .loopExecute()
                .tag(HEART_BEAT_TAG)
                .accept(() -> {
                    // The check fires every 10 s against a 10 s limit. For example, a heartbeat at
                    // t=0 followed by none is only seen as stale at the first tick after t=10 s,
                    // up to about t=20 s.
                    if (time != 0 && (System.currentTimeMillis() - time) > 10 * 1000) { //超过10秒无心跳则视为串口断开
                        DeviceDataManager.putBoolean(DeviceDataManager.KEY_IS_SERIAL_CONNECT, false);
                    }
                }).start();
    }

    /**
     * 心跳之后记录时间
     */
    public void recordCountDown() {
        heartbeatTime = System.currentTimeMillis();
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeat(heartbeatTime);
        }
    }

    public void cancel() {
        if (null != gpsTimer) {
            gpsTimer.cancel();
        }
        if (null != heartBeatTimer) {
            heartBeatTimer.cancel();
        }
    }
}
