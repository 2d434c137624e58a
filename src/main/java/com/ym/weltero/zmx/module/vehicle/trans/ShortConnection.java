/*
 * One-shot TCP exchange configured through Builder. connect creates a fresh TcpClient with this
 * object as listener. The connected event sends the stored bytes, and the first received message
 * goes to the callback before the client is told to disconnect. Disconnect events pass to
 * onDisconnected. The callback must be non-null because received and disConnected call it without
 * a check.
 */
package com.ym.weltero.zmx.module.vehicle.trans;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.module.vehicle.transmite.TcpClient;

/**
 * 短链接：连接后发送数据，收到响应后断开
 *
 */
public class ShortConnection implements TcpClient.TcpClientListener {

    private String host;
    private byte[] data;
    private int port;
    private TcpClient client;
    private ResponseCallback callback;

    private ShortConnection(Builder builder) {
        this.host = builder.host;
        this.port = builder.port;
        this.data = builder.data;
        this.callback = builder.callback;
    }

    /**
     * Each call builds a new TcpClient and replaces the previous reference, so only the latest
     * client is closed on response.
     */
    public void connect() {
        client = new TcpClient();
        client.setTcpClentListener(this);
        client.connect(host, port);
    }

    @Override
    public void received(byte[] msg) {
        // The response goes to the callback before disConnect is requested, so onResponse sees the
        // data while the client is still open.
        callback.onResponse(msg);
        client.disConnect();
        LogHelper.getInstance().d("platformtag", "ShortConnection: close111");
    }

    @Override
    public void sent(byte[] sentData) {

    }

    @Override
    public void connected() {
        LogHelper.getInstance().d("platformtag", "ShortConnection: send111");
        // Sending waits for the connected event, so the data is written only to an established
        // connection.
        client.send(data);
    }

    @Override
    public void disConnected(int code, String msg) {
        callback.onDisconnected(code, msg);
    }

    public interface ResponseCallback {

        void onResponse(byte[] data);

        void onDisconnected(int code, String msg);
    }

    /**
     * Fields left unset stay at their defaults: port 0, and null host, data and callback.
     */
    public static class Builder {
        private String host;
        private int port;
        private byte[] data;
        private ResponseCallback callback;

        public ShortConnection build() {
            return new ShortConnection(this);
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder setCallback(ResponseCallback callback) {
            this.callback = callback;
            return this;
        }

    }
}
