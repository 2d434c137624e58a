/*
 * An in-process platform on a loopback TCP port. An acceptor thread takes each connection and
 * starts a daemon reader for it. The reader splits length-prefixed bodies, parses each into a
 * DeviceProto.Frame, and queues it with its socket and raw bytes. Tests take frames in arrival
 * order with next(), answer on the frame's own socket with reply(), and start exchanges over the
 * most recently accepted socket with push() or pushRaw().
 */
package com.ym.weltero.zmx.module.vehicle;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.ResponseProto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * In-process platform for the tests: a loopback ServerSocket speaking the platform framing (4-byte
 * big-endian length + DeviceProto.Frame each way). Received frames queue up; the test answers them.
 */
final class FakePlatform implements AutoCloseable {

    /**
     * One frame as read: the socket it arrived on (a reply goes back there), its wire bytes
     * including the 4-byte length, and the parsed frame.
     */
    static final class Received {
        final Socket socket;
        final byte[] raw;
        final DeviceProto.Frame frame;

        Received(Socket socket, byte[] raw, DeviceProto.Frame frame) {
            this.socket = socket;
            this.raw = raw;
            this.frame = frame;
        }

        DeviceProto.Header header() {
            return frame.getMessage().getHeader();
        }
    }

    private final ServerSocket server;
    private final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
    /**
     * Written by the acceptor thread and read by test threads, hence volatile. push and pushRaw
     * need at least one accepted connection.
     */
    private volatile Socket last;

    FakePlatform(int port) throws IOException {
        server = new ServerSocket();
        // Address reuse is set before bind, so a test can close a platform and bind a new one to
        // the same port right away.
        server.setReuseAddress(true);
        // Port 0 lets the system pick a free port, which port() reports.
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(() -> {
            try {
                // The loop runs until accept throws, as it does once close() closes the server.
                while (true) {
                    Socket socket = server.accept();
                    last = socket;
                    // Each connection gets its own reader, so an old and a new link can be read at
                    // once; daemon threads do not keep the JVM alive.
                    Thread reader = new Thread(() -> read(socket));
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (IOException ignored) {
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return server.getLocalPort();
    }

    private void read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                // readInt takes 4 big-endian bytes. End of stream throws EOFException, an
                // IOException, which ends this reader.
                int len = in.readInt();
                // The prefix is rebuilt so raw equals the bytes on the wire; a 300-byte body gives
                // 00 00 01 2C.
                byte[] raw = new byte[len + 4];
                raw[0] = (byte) (len >>> 24);
                raw[1] = (byte) (len >>> 16);
                raw[2] = (byte) (len >>> 8);
                raw[3] = (byte) len;
                in.readFully(raw, 4, len);
                byte[] body = new byte[len];
                System.arraycopy(raw, 4, body, 0, len);
                // A body that fails to parse throws InvalidProtocolBufferException, an
                // IOException, and so stops reading this socket.
                received.add(new Received(socket, raw, DeviceProto.Frame.parseFrom(body)));
            }
        } catch (IOException ignored) {
        }
    }

    /** The next frame the device sent, waiting up to 10 s (real time). */
    Received next() throws InterruptedException {
        // poll returns null on timeout, which is turned into a test failure.
        Received r = received.poll(10, TimeUnit.SECONDS);
        if (r == null) {
            throw new AssertionError("no frame from the device");
        }
        return r;
    }

    /** The next frame with this processCode; frames of other codes before it are skipped. */
    Received next(int processCode) throws InterruptedException {
        // Frames with other codes are dropped from the queue, not put back.
        while (true) {
            Received r = next();
            if (r.header().getProcessCode() == processCode) {
                return r;
            }
        }
    }

    boolean isEmpty() {
        return received.isEmpty();
    }

    /** Answers a request: same sequence, processCode and session, the given dataSource. */
    byte[] reply(Received request, int dataSource, String command, ResponseProto.Response.Builder response)
            throws IOException {
        DeviceProto.Header h = request.header();
        // Sequence, processCode and session are echoed from the request so the device can match
        // the answer.
        return send(request.socket, h.getProcessCode(), h.getSequence(), h.getSession(), dataSource, command, response);
    }

    /** A frame the platform sends on its own over the latest connection. */
    byte[] push(int processCode, int dataSource, String command) throws IOException {
        // Unsolicited frames carry sequence 0, session 0 and no response.
        return send(last, processCode, 0, 0, dataSource, command, null);
    }

    /** Raw bytes as one frame body, e.g. a frame the device cannot parse. */
    void pushRaw(byte[] body) throws IOException {
        DataOutputStream out = new DataOutputStream(last.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    private static byte[] send(Socket socket, int processCode, int sequence, int session, int dataSource,
                               String command, ResponseProto.Response.Builder response) throws IOException {
        // Time is in seconds; the terminal type and number are fixed for every platform frame.
        DeviceProto.Header.Builder header = DeviceProto.Header.newBuilder().setSequence(sequence)
                .setProcessCode(processCode).setTerminalType("ZMX").setTerminalNumber("platform")
                .setTime(System.currentTimeMillis() / 1000).setSession(session).setDataSource(dataSource);
        // With a null command the field stays unset, so the receiver sees hasCommand() false.
        if (command != null) {
            header.setCommand(command);
        }
        DeviceProto.Message.Builder message = DeviceProto.Message.newBuilder().setHeader(header);
        if (response != null) {
            message.setResponse(response);
        }
        byte[] body = DeviceProto.Frame.newBuilder().setMessage(message).build().toByteArray();
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
        // The returned copy sets only the low two bytes of its length, so it matches the written
        // prefix for bodies under 65536 bytes.
        byte[] raw = new byte[body.length + 4];
        raw[3] = (byte) body.length;
        raw[2] = (byte) (body.length >>> 8);
        System.arraycopy(body, 0, raw, 4, body.length);
        return raw;
    }

    @Override
    public void close() throws IOException {
        // Closing the server ends the acceptor; closing the latest socket ends its reader, while
        // sockets accepted before it are left as they are.
        server.close();
        Socket socket = last;
        if (socket != null) {
            socket.close();
        }
    }
}
