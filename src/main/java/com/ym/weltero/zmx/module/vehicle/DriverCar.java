/*
 * Coordinates driving-behaviour work for the OBD link. It requests customer parameters, and once
 * they are set it starts the periodic reports and data collection. It also turns abnormal-driving
 * events into voice prompts and a floating animation, and sends the collected habit model.
 * Collection and habit reports go ahead only when busMask is true or the passed obdState is false.
 * The delayed worker tasks read busMask when they run, not when they are posted.
 */
package com.ym.weltero.zmx.module.vehicle;

import android.os.Bundle;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.BroadcastSender;
import com.ym.weltero.zmx.commons.FloatingWindowManager;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.VoiceDefine;
import com.ym.weltero.zmx.commons.util.StringUtil;
import com.ym.weltero.zmx.module.db.DbContentResolverHelper;
import com.ym.weltero.zmx.module.vehicle.bean.ObdDriveBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdMsgStatus;
import com.ym.weltero.zmx.module.vehicle.controller.ObdDriverController;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;
import com.ym.weltero.zmx.module.vehicle.manager.VehicleManager;
import com.ym.weltero.zmx.module.vehicle.model.ObdHabitImmediateModel;
import com.ym.weltero.zmx.module.vehicle.util.LongConnectTimer;

public class DriverCar {

    /**
     * Created once per DriverCar. onDriverHabit destroys it but keeps the same instance, so later
     * startNoteData calls reuse it.
     */
    public ObdDriverController obdDriverController = new ObdDriverController();
    /**
     * 是否是总线
     */
    private volatile boolean busMask;
    /**
     * 上次obd状态
     */
    private volatile boolean mObdState;

    public void onCustomerParaset() {
        // Asks VehicleManager for customer parameters only while the stored
        // KEY_IS_CUSTOMER_PARASET flag is false, so repeated calls after it is set do nothing.
        if (!DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_CUSTOMER_PARASET)) {
            VehicleManager.getInstance().fetch(ObdMsgStatus.CUSTOMER_PARASET, null);
        }
    }


    public void onCustomerParasetFinish(boolean obdState) {
        // Runs 10 seconds later on the worker thread. Location and traffic reports always start.
        // Drive-behaviour collection starts only if busMask is true or obdState is false; for
        // example, busMask false with obdState true skips it.
        ThreadManager.postDelayed(ThreadManager.THREAD_WORKER, () -> {
            LogHelper.getInstance().d("gdTag", "busMask:" + busMask);
            LogHelper.getInstance().d("gdTag", "obdState:" + obdState);
            LongConnectTimer.getInstance().sendObdLocation();
            LongConnectTimer.getInstance().sendTrafficStat();
            if (busMask || !obdState) {
                obdDriverController.startNoteData();
                LongConnectTimer.getInstance().sendDriveBehavior(this);
            }
        }, 10000);
    }

    public ObdHabitImmediateModel obdHabitImmediateModel() {
        return obdDriverController.getModel();
    }

    public void driveUnusual(ObdDriveBean obdDriveBean) {

        ThreadManager.post(ThreadManager.THREAD_WORKER, () -> {
            // Voice alerts stay off unless the stored ym_driving_voice value is exactly 1; a
            // missing value reads as the default 0.
            boolean isOpen = DbContentResolverHelper.getInstance().getDbValue(GlobalApplication.getInstance().getApplicationContext(), "ym_driving_voice", 0) == 1;
            if (!isOpen){
                return;
            }
            String json = "";
            // Type 1 exits with no prompt or window. Types 2, 3 and 4 each send their TTS
            // broadcast and pick an animation asset. Any other type leaves json empty, so nothing
            // is spoken or shown.
            switch (obdDriveBean.getType()) {
                case 1:
                    return;
                case 3:
                    json = "actionbar_jishache.json";
                    BroadcastSender.sendTTSBroadcast(GlobalApplication.getInstance().getApplicationContext(), VoiceDefine.BRAKE_BROADCAST);
                    break;
                case 2:
                    json = "actionbar_jizhuanwan.json";
                    BroadcastSender.sendTTSBroadcast(GlobalApplication.getInstance().getApplicationContext(), VoiceDefine.SHARP_TURN_BROADCAST);
                    break;
                case 4:
                    json = "actionbar_youmen.json";
                    BroadcastSender.sendTTSBroadcast(GlobalApplication.getInstance().getApplicationContext(), VoiceDefine.ACCELERATOR_BROADCAST);
                    break;
            }
            // The TTS above has already been sent either way; the floating animation also needs
            // stream_media_state equal to 1.
            int isShow = DbContentResolverHelper.getInstance().getDbValue(GlobalApplication.getInstance().getApplicationContext(), "stream_media_state", 0);
            if (isShow == 1 && StringUtil.isNotEmpty(json)) {
                // Locks on the DriverCar instance, so concurrent worker tasks show their
                // animations one at a time.
                synchronized (this) {
                    FloatingWindowManager.getInstance().abnormalDriving(GlobalApplication.getInstance().getContext(), json);
                }
            }
        });
    }

    public void onDriverHabit() {
        // Stops collection and clears busMask. After this, sendDriverHabit only sends when it is
        // passed a false obdState.
        obdDriverController.onDestroy();
        busMask = false;
    }

    public void sendDriverHabit(boolean obdState) {
        LogHelper.getInstance().d("gdTag", "busMask:" + isBusMask());
        // Uses the same gate as onCustomerParasetFinish. The current model goes into a Bundle
        // under the key model and is sent as a DRIVER_HABIT request.
        if (isBusMask() || !obdState) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", obdHabitImmediateModel());
            VehicleManager.getInstance().fetch(ObdMsgStatus.DRIVER_HABIT, bundle);
        }
    }


    public boolean isBusMask() {
        return busMask;
    }

    public void setBusMask(boolean busMask) {
        this.busMask = busMask;
    }

    public boolean isObdState() {
        return mObdState;
    }

    public void setObdState(boolean obdState) {
        this.mObdState = obdState;
    }
}
