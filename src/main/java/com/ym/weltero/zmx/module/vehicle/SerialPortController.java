/*
 * Connects the serial port manager to the other controllers. Ten seconds after creation it opens
 * the port if ACC is on and starts a 10-second loop that broadcasts each change of the stored
 * serial-connected flag. An ACC-on intent reopens the port after 10 seconds. An ACC-off intent
 * holds a wake lock and closes the port 60 seconds later unless ACC comes back first. Data, drive
 * and debug callbacks from the port are each forwarded to the other controllers as an intent.
 */
package com.ym.weltero.zmx.module.vehicle;

import android.content.Intent;
import android.os.Bundle;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.Data;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.KeyDefine;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.WakeLockManager;
import com.ym.weltero.zmx.commons.timer.handler.HandlerTaskTimer;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.module.vehicle.bean.ObdDebugInfoBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdDriveBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdNetWorkBean;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;
import com.ym.weltero.zmx.module.vehicle.manager.SerialPortManager;
import com.ym.weltero.zmx.module.vehicle.util.SerialPortTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 串口控制器
 */
public class SerialPortController extends AbstractController implements SerialPortManager.Callback {

    private static final String TAG = "SerialPortController";
    /**
     * Period, in seconds, of the connection-state check.
     */
    private static final int TIME = 10;
    /**
     * Last connection state broadcast. Because it starts at false, nothing is sent until the
     * stored flag first reads true.
     */
    private volatile boolean state = false;

    private HandlerTaskTimer.Builder serialStateTimer;

    /**
     * Kept so onDestroy can remove the delayed start if it has not run yet.
     */
    private Runnable openRun;


    /**
     * Last ACC state seen. It is used to drop repeated ACC intents and is checked again by the
     * delayed shutdown.
     */
    private volatile boolean accState;

    @Override
    public String getControllerName() {
        return "controller_SerialPort";
    }

    @Override
    public void onCreate() {
        serialStateTimer = HandlerTaskTimer.getInstance().newBuilder();
        accState = DeviceInfoUtils.getAccState(GlobalApplication.getInstance().getContext());
        ThreadManager.postDelayed(ThreadManager.THREAD_WORKER, openRun = () -> {
            // Reads the live ACC state rather than accState. The loop below starts either way, so
            // a port opened later is still reported.
            if (DeviceInfoUtils.getAccState(GlobalApplication.getInstance().getContext())) {
                SerialPortManager.getInstance().open(this);
            }
            serialStateTimer.period(TIME, TimeUnit.SECONDS).loopExecute().tag(TAG)
                    .accept(() -> SerialPortController.this.sendSerialState()).start();
        }, 10000);
    }

    private void sendSerialState() {
        // Example: with state false and the flag true, state becomes true and a broadcast with
        // arg0 1 goes out; the next tick with the flag still true sends nothing.
        if (state != DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_SERIAL_CONNECT)) {
            state = DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_SERIAL_CONNECT);
            Intent intent = new Intent();
            intent.setAction(ActionDefine.ACTION_DEVICE_INFO_OBD_STATE);
            Data data = new Data();
            data.arg0 = state ? 1 : 0;
            intent.putExtra(KeyDefine.KEY_PARAMS, data);
            sendIntentToOtherController(intent);
        }
    }

    @Override
    public List<String> getRegisterIntentActionList() {
        List<String> actions = new ArrayList<>();
        actions.add(ActionDefine.ACTION_IME_ACC_STATE);
        return actions;
    }

    @Override
    public void handlerIntent(Intent params) {
        if (params != null) {
            String action = params.getAction();
            switch (action) {
                case ActionDefine.ACTION_IME_ACC_STATE:
                    Bundle bundle = params.getBundleExtra(SpKeyConst.KEY_EXTRAS);
                    if (bundle == null) {
                        return;
                    }
                    // This local state is the ACC value and shadows the connection-state field.
                    boolean state = bundle.getBoolean("state", false);
                    if (accState == state) {
                        return;
                    }
                    accState = state;
                    if (state) {
                        LogHelper.getInstance().d("serialTag", " acc on");
                        // Cancels a pending shutdown and drops the wake lock taken at ACC off,
                        // then reopens the port after 10 seconds.
                        ThreadManager.removeRunnable(serialSwitchRun);
                        WakeLockManager.getInstance().release();
                        ThreadManager.postDelayed(ThreadManager.THREAD_WORKER, () -> SerialPortManager.getInstance().open(this), 10000);
                    } else {
                        // The wake lock keeps the device awake until serialSwitchRun releases it
                        // 60 seconds later.
                        WakeLockManager.getInstance().acquire();
                        LogHelper.getInstance().d("serialTag", " acc off");
                        ThreadManager.postDelayed(ThreadManager.THREAD_WORKER, serialSwitchRun, 60 * 1000);
                        // Calls ignition on the manager and cancels the serial timer right away;
                        // the port itself closes only in the delayed shutdown.
                        SerialPortManager.getInstance().ignition();
                        SerialPortTimer.getInstance().cancel();
                    }
                    break;
            }
        }
    }

    private Runnable serialSwitchRun = () -> {
        // Rechecked so that a shutdown that still runs after ACC came back on leaves the port
        // open.
        if (!accState) {
            DeviceDataManager.putBoolean(DeviceDataManager.KEY_IS_SERIAL_CONNECT, false);
            // Clears the connect flag and resets the stored server time to 0 before closing the
            // port.
            DeviceDataManager.putLong(DeviceDataManager.KEY_CUSTOM_PARAM_SERVER_TIME, 0L);
            SerialPortManager.getInstance().close();
            // Broadcasts the cleared flag at once instead of waiting for the next 10-second tick.
            sendSerialState();
            WakeLockManager.getInstance().release();
        }
    };


    /**
     * Removes the pending start and shutdown first, so they cannot run against a port that is
     * already closed, and releases the wake lock a pending shutdown would have released.
     */
    @Override
    public void onDestroy() {
        ThreadManager.removeRunnable(openRun);
        ThreadManager.removeRunnable(serialSwitchRun);
        WakeLockManager.getInstance().release();
        serialStateTimer.cancel();
        SerialPortManager.getInstance().close();
    }

    @Override
    public void serialReceived(ObdNetWorkBean obdNetWorkBean) {
        // Forwards network data from the port as ACTION_DEVICE_FETCH_MESSAGE, with the bean under
        // KEY_SERIAL_WEB_DATA.
        Intent intent = new Intent();
        intent.setAction(ActionDefine.ACTION_DEVICE_FETCH_MESSAGE);
        intent.putExtra(KeyDefine.KEY_SERIAL_WEB_DATA, obdNetWorkBean);
        sendIntentToOtherController(intent);
    }

    @Override
    public void drive(ObdDriveBean obdDriveBean) {
        // Forwards a driving event as ACTION_DEVICE_DRIVE_MESSAGE, with the bean under
        // KEY_SERIAL_DRIVE_MSG.
        Intent intent = new Intent();
        intent.setAction(ActionDefine.ACTION_DEVICE_DRIVE_MESSAGE);
        intent.putExtra(KeyDefine.KEY_SERIAL_DRIVE_MSG, obdDriveBean);
        sendIntentToOtherController(intent);
    }

    @Override
    public void obdDebug(ObdDebugInfoBean obdDebugInfoBean) {
        // Forwards debug info as ACTION_OBD_DEBUG_INFO_MESSAGE, with the bean under
        // KEY_SERIAL_OBD_DEBUG_MSG.
        Intent intent = new Intent();
        intent.setAction(ActionDefine.ACTION_OBD_DEBUG_INFO_MESSAGE);
        intent.putExtra(KeyDefine.KEY_SERIAL_OBD_DEBUG_MSG, obdDebugInfoBean);
        sendIntentToOtherController(intent);
    }


}
