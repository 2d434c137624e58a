package com.ym.weltero.zmx.module.vehicle.netty.event;

/**
 * 连接情况和事件监听器
 */

public interface OnEventListener {
    /**
     * 获取连接超时时间
     */
    int getConnectTimeout();

    /**
     * 获取自动重连间隔
     */
    int getReconnectInterval();

    /**
     * 接收到消息后对接收到的事件进行分发
     *
     * @param bytes
     */
    void dispatchMsg(byte[] bytes);


    /**
     * 判断当前网络
     */
    boolean isNetworkAvailable();


}
