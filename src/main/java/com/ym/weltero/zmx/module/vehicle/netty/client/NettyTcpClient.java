/*
 * Implements PlatformClientInterface as one lazily created, process-wide instance. init resets the
 * client through close, marks it open, stores the url, event listener and status callback, and
 * builds a new MsgDispatcher that forwards incoming bytes to that listener.
 */
package com.ym.weltero.zmx.module.vehicle.netty.client;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.module.vehicle.netty.MsgDispatcher;
import com.ym.weltero.zmx.module.vehicle.netty.event.OnEventListener;
import com.ym.weltero.zmx.module.vehicle.netty.interf.PlatformClientInterface;
import com.ym.weltero.zmx.module.vehicle.netty.interf.PlatformConnectStatusCallback;

public class NettyTcpClient implements PlatformClientInterface{

    /**
     * Volatile so that a thread reading it without the lock sees a fully constructed object.
     */
    private static volatile NettyTcpClient instance;
    private OnEventListener onEventListener;
    private PlatformConnectStatusCallback callback;
    private boolean isClosed = false;
    private String url;
    
    private MsgDispatcher mDispatcher;

    private NettyTcpClient() { }

    public static NettyTcpClient getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (NettyTcpClient.class) {
                if (instance == null) {
                    instance = new NettyTcpClient();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化连接
     */
    @Override
    public void init(String url, OnEventListener onEventListener,
                     PlatformConnectStatusCallback platformConnectStatusCallback) {
        //重置连接
        close();
        // Reset after close so the client counts as open again after a fresh init.
        isClosed = false;
        this.onEventListener = onEventListener;
        this.callback = platformConnectStatusCallback;
        this.url = url;
        //设置分发器
        mDispatcher = new MsgDispatcher();
        mDispatcher.setOnEventListener(onEventListener);
    }

    @Override
    public void resetConnect() {
    }

    @Override
    public void resetConnect(boolean needCheck) {
    }

    /**
     * 关闭连接
     */
    @Override
    public void close() {

    }

    /**
     * 是否关闭连接
     */
    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public void sendMsg(DeviceProto.Frame frame) {
    }

    @Override
    public void sendMsg(DeviceProto.Frame frame, boolean isResend) {
    }

    /**
     * 获取发送的间隔时间
     */
    @Override
    public int getResendInterval() {
        return 0;
    }



}
