/*
 * Keeps a repeating timer that, once started, asks the serial port manager every 60 seconds to
 * send its ACC-off open command. After each send the task sleeps 10 seconds before returning.
 * start marks accStatus false and restarts the timer. stop marks accStatus true and cancels it.
 * The single instance is created lazily on the first getInstance call, which also creates the
 * timer builder.
 */
package com.ym.weltero.zmx.module.vehicle.util;

import android.os.SystemClock;

import com.ym.weltero.zmx.commons.timer.handler.HandlerTaskTimer;
import com.ym.weltero.zmx.module.vehicle.manager.SerialPortManager;

import java.util.concurrent.TimeUnit;

public class AccOffManager {

    /**
     * Seconds between ACC-off sends, passed to the timer with TimeUnit.SECONDS.
     */
    private static final int OBD_HEARTBEAT_TIME = 60;
    private HandlerTaskTimer.Builder obdHeartbeatTimer;
    private static final String OBD_HEARTBEAT_TAG = "obd_heartbeat_tag";
    private volatile boolean accStatus = true;

    private static AccOffManager instance;

    private AccOffManager() {
        init();
    }

    public static AccOffManager getInstance() {
        if (instance == null) {
            instance = new AccOffManager();
        }
        return instance;
    }

    private void init(){
        obdHeartbeatTimer = HandlerTaskTimer.getInstance().newBuilder();
    }

    /**
     * 开启
     */
    public void start(){
        accStatus = false;
        sendObdHeartbeat() ;
    }

    /**
     *  开启obd心跳供电
     */
    private void sendObdHeartbeat() {
        // Cancelling first means a repeated start call replaces the running loop instead of adding
        // a second one.
        obdHeartbeatTimer.cancel();
        obdHeartbeatTimer.period(OBD_HEARTBEAT_TIME, TimeUnit.SECONDS).loopExecute().tag(OBD_HEARTBEAT_TAG).accept(() -> {
            SerialPortManager.getInstance().accOffOpen();
            // This holds the timer task for 10 seconds after each send.
            SystemClock.sleep(10 * 1000);
        }).start();
    }

    /**
     * 停止
     */
    public void stop(){
        accStatus = true;
        if (obdHeartbeatTimer != null) {obdHeartbeatTimer.cancel();
        }
    }

}
