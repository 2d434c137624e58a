/*
 * Persistent platform connection over a single TcpClient. Subclasses implement getSequence to pull
 * a sequence number from each incoming message. fetch stores a callback under a sequence before
 * sending, and received uses it to route the reply. Every message goes first to the optional
 * LongConnectionListener. isConnected follows the client's connect and disconnect events and is
 * mirrored in DeviceDataManager under KEY_IS_LONG_CONNECT.
 */
package com.ym.weltero.zmx.module.vehicle.transmite;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;

import java.util.HashMap;

/**
 * 平台通信长链接封装 <br/>
 * 提供fetch带callback的获取数据 <br/>
 *
 * <p>
 * 示例：<br/>
 * <code>
 * LongConnection connection = new LongConnection() {<br/>
 * protected int getSequence(byte[] data) {<br/>
 * return data[0] - 1;<br/>
 * }<br/>
 * };<br/>
 * connection.connect("192.168.1.1", 1234);<br/>
 * connection.fetch(1, new byte[]{0x1,0x2,0x3}, new LongConnection.FetchCallback() {<br/>
 * public void onResponse(byte[] response) {<br/>
 * //do something<br/>
 * }<br/>
 * })<br/>
 * </code>
 */
public abstract class LongConnection implements TcpClient.TcpClientListener {

    private static final String TAG = "LongConnection";

    private int id = hashCode();
    /**
     * Maps a sequence number to a waiting callback. Entries are not removed after a reply, so a
     * later message with the same sequence calls the same callback again, and a new fetch with
     * that sequence replaces it.
     */
    private HashMap<Integer, FetchCallback> mapFetching;
    private TcpClient client;
    private LongConnectionListener listener;
    private String host;
    private int port;

    /**
     * 是否应该自动重连
     */
    private boolean shouldReconnect = true;

    /**
     * Returns the flag that connected sets and disConnected clears, so it reads false until the
     * first connected event.
     */
    public boolean getIsConnect() {
        return isConnected;
    }

    /**
     * 是否已连接
     */
    private boolean isConnected = false;

    /**
     * The client's listener is set here, so connection events reach this object even before
     * connect is called.
     */
    public LongConnection() {
        client = new TcpClient();
        client.setTcpClentListener(this);
        mapFetching = new HashMap<>(100);
    }

    /**
     * host and port are kept on the object, while the connection itself is opened by the client.
     */
    public void connect(String host, int port) {
        this.host = host;
        this.port = port;
        client.connect(host, port);
    }

    /**
     * shouldReconnect is cleared before the client closes, so the disconnect that follows counts
     * as intentional.
     */
    public void disConnect() {
        shouldReconnect = false;
        client.disConnect();
    }

    public void fetch(Integer sequence, byte[] data, FetchCallback callback) {
        // When not connected, this overload only prints a stack trace and still registers the
        // callback and sends.
        if (!isConnected)
            try {
                throw new Exception("The connection has disconnected!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        // A null callback sends the data without registering anything.
        if (callback != null)
            mapFetching.put(sequence, callback);
        client.send(data);
    }

    public void fetch(byte[] data, FetchCallback callback) throws Exception {
        // Unlike the sequence overload, this one throws when disconnected, before anything is
        // registered or sent.
        if (!isConnected)
            throw new Exception("The connection has disconnected!");
        // The callback is always stored under key 0, so it fires for any reply whose getSequence
        // is 0. The data is sent through sendFormHardware, not send.
        if (callback != null)
            mapFetching.put(0, callback);
        client.sendFormHardware(data);
    }

    /**
     * Sends with no connection check and no callback, so the reply reaches only the listener.
     */
    public void send(byte[] data) {
        client.send(data);
    }

    public void setLongConnectionListener(LongConnectionListener listener) {
        this.listener = listener;
    }

    protected abstract int getSequence(byte[] data);

    @Override
    public void received(byte[] msg) {
        // The listener sees each message before any fetch callback does.
        if (listener != null)
            listener.received(msg);
        // getSequence runs on every message, even when no fetch is pending, so a subclass must
        // handle any frame the server sends.
        int sequence = getSequence(msg);
        if (mapFetching.containsKey(sequence)) {
            mapFetching.get(sequence).onResponse(msg);
        }
    }

    @Override
    public void sent(byte[] sentData) {

    }

    @Override
    public void connected() {
        isConnected = true;
        DeviceDataManager.putBoolean(DeviceDataManager.KEY_IS_LONG_CONNECT, true);
        LogHelper.getInstance().d("platformtag", "has connected!");
        if (listener != null)
            listener.connected();
    }

    @Override
    public void disConnected(int code, String msg) {
        // The flag and the DeviceDataManager entry are cleared before the listener is called, so
        // the listener already sees the disconnected state.
        isConnected = false;
        DeviceDataManager.putBoolean(DeviceDataManager.KEY_IS_LONG_CONNECT, false);
        if (listener != null) {
            LogHelper.getInstance().d("platformtag", "disConnected:" + code + " .... " + msg);
            listener.disConnected(code, msg);
        }
        // The ACC state is logged on every disconnect, whether or not a listener is set.
        LogHelper.getInstance().d("platformtag", "state:" + DeviceInfoUtils.getAccState(GlobalApplication.getInstance()));
        LogHelper.getInstance().d("platformtag", " has disconnected!");
    }

    public interface FetchCallback {

        void onResponse(byte[] data);
    }

    public interface LongConnectionListener {
        void connected();

        void received(byte[] data);

        void disConnected(int code, String msg);
    }

}
