package com.ym.weltero.zmx.module.vehicle.transmite;

import com.ym.weltero.common.log.manager.LogHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP client for the platform link. Each frame on the wire is a 4-byte big-endian length followed
 * by that many bytes. connect() works on its own thread, which then reads frames and hands each one
 * to the listener with its length prefix. A failed connect or a dropped link is reported through
 * disConnected; a disConnect() called here is not.
 */
public class TcpClient {

    private static final String TAG = "platformtag";
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private volatile Socket socket;
    private volatile OutputStream outputStream;
    private volatile boolean closing;
    private TcpClientListener listener;

    public void setTcpClentListener(TcpClientListener listener) {
        this.listener = listener;
    }

    public void connect(String host, int port) {
        closing = false;
        new Thread(() -> {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                socket = s;
                outputStream = s.getOutputStream();
                if (listener != null) {
                    listener.connected();
                }
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    int len = in.readInt();
                    if (len < 0) {
                        throw new IOException("Invalid frame length: " + len);
                    }
                    byte[] frame = new byte[len + 4];
                    frame[0] = (byte) (len >>> 24);
                    frame[1] = (byte) (len >>> 16);
                    frame[2] = (byte) (len >>> 8);
                    frame[3] = (byte) len;
                    in.readFully(frame, 4, len);
                    if (listener != null) {
                        listener.received(frame);
                    }
                }
            } catch (IOException e) {
                close(s);
                if (!closing && listener != null) {
                    listener.disConnected(-1, String.valueOf(e.getMessage()));
                }
            }
        }, "TcpClient-" + host + ":" + port).start();
    }

    public void disConnect() {
        closing = true;
        close(socket);
    }

    /**
     * Sends one frame: the 4-byte big-endian length, then data.
     */
    public void send(byte[] data) {
        byte[] frame = new byte[data.length + 4];
        frame[0] = (byte) (data.length >>> 24);
        frame[1] = (byte) (data.length >>> 16);
        frame[2] = (byte) (data.length >>> 8);
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        write(frame);
    }

    /**
     * Sends bytes from the OBD unchanged; they already carry their length.
     */
    public void sendFormHardware(byte[] data) {
        write(data);
    }

    private void write(byte[] bytes) {
        OutputStream out = outputStream;
        if (out == null) {
            LogHelper.getInstance().d(TAG, "TcpClient: not connected, dropped " + bytes.length + " bytes");
            return;
        }
        try {
            synchronized (this) {
                out.write(bytes);
                out.flush();
            }
            if (listener != null) {
                listener.sent(bytes);
            }
        } catch (IOException e) {
            LogHelper.getInstance().d(TAG, "TcpClient: send failed " + e.getMessage());
        }
    }

    private void close(Socket s) {
        outputStream = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public interface TcpClientListener {

        void received(byte[] msg);

        void sent(byte[] sentData);

        void connected();

        void disConnected(int code, String msg);
    }
}
