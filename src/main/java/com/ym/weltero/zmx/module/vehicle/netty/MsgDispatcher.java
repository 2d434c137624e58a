/*
 * Forwards each received byte message to the single OnEventListener set on it.
 */
package com.ym.weltero.zmx.module.vehicle.netty;

import com.ym.weltero.zmx.module.vehicle.netty.event.OnEventListener;

public class MsgDispatcher {

    private OnEventListener onEventListener;

    public void setOnEventListener(OnEventListener listener) {
        this.onEventListener = listener;
    }

    /**
     * 所有连接成功byte消息流通过该接口分发出
     * @param bytes
     */
    public void receivedMsg(byte[] bytes) {
        // With no listener set, the bytes are discarded.
        if (onEventListener != null) {
            onEventListener.dispatchMsg(bytes);
        }
    }

}
