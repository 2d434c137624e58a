/*
 * Contract for a platform client: set it up with a url, event listener and status callback, then
 * send frames, reset or close the connection and report its resend interval.
 */
package com.ym.weltero.zmx.module.vehicle.netty.interf;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.module.vehicle.netty.event.OnEventListener;

public interface PlatformClientInterface {
    void init(String url, OnEventListener onEventListener,
              PlatformConnectStatusCallback platformConnectStatusCallback) ;

    void sendMsg(DeviceProto.Frame frame);
    /**
     * MsgTimerOutTimer passes false here when it resends a frame.
     */
    void sendMsg(DeviceProto.Frame frame, boolean isJoinTimeoutManager);

    void resetConnect();
    void resetConnect(boolean needCheck);

    int  getResendInterval();
    void close();
    boolean isClosed();
}
