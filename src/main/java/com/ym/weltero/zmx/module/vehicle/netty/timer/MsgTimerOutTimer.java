/*
 * A java.util.Timer bound to one frame and one client. Construction schedules a repeating task
 * whose first delay and period both equal the client's resend interval, and sendMsg resends the
 * stored frame with false as the second argument.
 */
package com.ym.weltero.zmx.module.vehicle.netty.timer;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.module.vehicle.netty.interf.PlatformClientInterface;

import java.util.Timer;
import java.util.TimerTask;

public class MsgTimerOutTimer extends Timer {
    private PlatformClientInterface mClient;
    private MsgTimerOutTimer.MsgTimeOutTask mTask;
    private DeviceProto.Frame frame;
    private int mResendCount;

    public MsgTimerOutTimer(PlatformClientInterface client, DeviceProto.Frame frame) {
        this.mClient = client;
        this.frame = frame;
        this.mTask = new MsgTimerOutTimer.MsgTimeOutTask();
        this.schedule(this.mTask, this.mClient.getResendInterval(),
                this.mClient.getResendInterval());
    }

    public void sendMsg() {
        this.mClient.sendMsg(frame, false);
    }

    private class MsgTimeOutTask extends TimerTask {
        @Override
        public void run() {
            if (mClient.isClosed()) {
                return;
            }
        }
    }


    /**
     * Cancels the task before the timer itself and clears the reference, so a second cancel call
     * skips the task step.
     */
    @Override
    public void cancel() {
        if(this.mTask != null) {
            this.mTask.cancel();
            this.mTask = null;
        }

        super.cancel();
    }


}
