/*
 * Platform server stand-in: replaces the vehicle platform the app's PlatformController talks to over
 * TCP (GlobalApplication.HOST / Protocol.host, port 10086). Listens on 127.0.0.1:PORT; each frame in
 * either direction is a 4-byte big-endian length followed by a DeviceProto.Frame, decoded and built
 * with the project's own protobuf classes (DeviceProto, RequestProto, ResponseProto, CheckValueUtil).
 *
 * Run:  java -cp target/classes:<protobuf-lite-3.0.1.jar> stubs/platform-server/PlatformServer.java PORT
 * and point the app at it with prefs key_platform_ip=127.0.0.1, key_platform_port=PORT (zmx_config_sp).
 *
 * Every request gets one reply with the request's sequence, processCode and session, dataSource 2
 * (1 when the request came from the OBD, dataSource 1): pc1 ServiceParasetResponse.currentTime (now)
 * and, after "session N", header.command YM+SESSION=N; pc8 LocationResponse.interval; pc11
 * TrafficStatResponse.trafficValue; pc10 SafetyMonitoringResponse.responseCode 0; any other
 * processCode (15, 4, 7, 14, 5, 6, 13) a bare reply.
 * Commands on stdin, one per line:
 *   push TEXT [pc]     send a frame now to every connection, header.command TEXT (processCode pc, 0)
 *   attach TEXT [pc]   put header.command TEXT on the next reply (to processCode pc if given)
 *   session N|off      YM+SESSION=N on pc1 replies
 *   interval N         pc8 reply interval in seconds (default 25)
 *   traffic N          pc11 reply trafficValue (default 1024; 0 tells the device to turn data off)
 *   list | quit
 * Everything received and sent is logged to stdout.
 */

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.ResponseProto;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An acceptor thread starts one serving thread per connection, while the main thread reads stdin
 * and changes the shared volatile settings that those serving threads read on each reply. The send
 * method writes each frame while holding the socket's lock, so a push from stdin and a reply
 * cannot interleave their bytes. An attached command is used once: the first matching reply on any
 * connection clears it. After stdin ends, the main thread joins itself and so blocks until the
 * process is killed.
 */
public class PlatformServer {

    private static final List<Socket> CLIENTS = new CopyOnWriteArrayList<>();
    private static volatile int interval = 25;
    private static volatile long traffic = 1024;
    private static volatile String session;
    private static volatile String attached;
    private static volatile int attachedPc = -1;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10086;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        log("listening on 127.0.0.1:" + server.getLocalPort());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    CLIENTS.add(socket);
                    log("connect " + socket.getRemoteSocketAddress());
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    log("accept failed: " + e);
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+");
            try {
                switch (parts[0]) {
                    case "push":
                        int pc = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
                        for (Socket socket : CLIENTS) {
                            send(socket, reply(pc, 0, 0, "PLATFORM", 2, parts[1]).build(), "push");
                        }
                        break;
                    case "attach":
                        attached = parts[1];
                        attachedPc = parts.length > 2 ? Integer.parseInt(parts[2]) : -1;
                        log("next reply" + (attachedPc < 0 ? "" : " to pc" + attachedPc) + " carries " + attached);
                        break;
                    case "session":
                        session = "off".equals(parts[1]) ? null : "YM+SESSION=" + Integer.parseInt(parts[1]);
                        log("pc1 command " + session);
                        break;
                    case "interval":
                        interval = Integer.parseInt(parts[1]);
                        log("pc8 interval " + interval);
                        break;
                    case "traffic":
                        traffic = Long.parseLong(parts[1]);
                        log("pc11 trafficValue " + traffic);
                        break;
                    case "list":
                        log(CLIENTS.size() + " connection(s): " + CLIENTS);
                        break;
                    case "quit":
                        System.exit(0);
                        break;
                    case "":
                        break;
                    default:
                        log("unknown command: " + line);
                }
            } catch (RuntimeException e) {
                log("bad command '" + line + "': " + e);
            }
        }
        Thread.currentThread().join();
    }

    private static void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int len = in.readInt();
                byte[] bytes = new byte[len];
                in.readFully(bytes);
                DeviceProto.Frame frame;
                try {
                    frame = DeviceProto.Frame.parseFrom(bytes);
                } catch (IOException e) {
                    log("RECV " + len + " bytes, not a frame (" + e.getMessage() + ")");
                    continue;
                }
                DeviceProto.Message message = frame.getMessage();
                DeviceProto.Header header = message.getHeader();
                String checksum = !frame.hasChecksum() ? "none"
                        : frame.getChecksum() == CheckValueUtil.getCheckValue(message.toByteArray()) ? "ok" : "differs";
                log("RECV pc" + header.getProcessCode() + " seq " + header.getSequence() + " session "
                        + header.getSession() + " ds " + header.getDataSource() + " from " + header.getTerminalType()
                        + "/" + header.getTerminalNumber() + " time " + header.getTime()
                        + (header.hasCommand() ? " command " + header.getCommand() : "")
                        + " checksum " + checksum + " " + message.getRequest());
                int pc = header.getProcessCode();
                DeviceProto.Message.Builder reply = reply(pc, header.getSequence(), header.getSession(),
                        header.getTerminalNumber(), header.getDataSource() == 1 ? 1 : 2, null);
                ResponseProto.Response.Builder response = ResponseProto.Response.newBuilder();
                if (pc == 1) {
                    response.setServiceParasetResponse(ResponseProto.ServiceParasetResponse.newBuilder()
                            .setCurrentTime(System.currentTimeMillis() / 1000));
                    if (session != null) {
                        reply.setHeader(reply.getHeader().toBuilder().setCommand(session));
                    }
                } else if (pc == 8) {
                    response.setLocationResponse(ResponseProto.LocationResponse.newBuilder().setInterval(interval));
                } else if (pc == 11) {
                    response.setTrafficStatResponse(ResponseProto.TrafficStatResponse.newBuilder()
                            .setResponseCode(0).setTrafficValue(traffic));
                } else if (pc == 10) {
                    response.setSafetyMonitoringResponse(ResponseProto.SafetyMonitoringResponse.newBuilder()
                            .setResponseCode(0));
                }
                reply.setResponse(response);
                String command = attached;
                if (command != null && (attachedPc < 0 || attachedPc == pc)) {
                    attached = null;
                    reply.setHeader(reply.getHeader().toBuilder().setCommand(command));
                }
                send(socket, reply.build(), "reply");
            }
        } catch (IOException e) {
            log("disconnect " + socket.getRemoteSocketAddress() + " (" + e.getMessage() + ")");
        } finally {
            CLIENTS.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static DeviceProto.Message.Builder reply(int pc, int sequence, int session, String terminal,
                                                     int dataSource, String command) {
        DeviceProto.Header.Builder header = DeviceProto.Header.newBuilder()
                .setSequence(sequence)
                .setProcessCode(pc)
                .setTerminalType("ZMX")
                .setTerminalNumber(terminal)
                .setTime(System.currentTimeMillis() / 1000)
                .setSession(session)
                .setDataSource(dataSource);
        if (command != null) {
            header.setCommand(command);
        }
        return DeviceProto.Message.newBuilder().setHeader(header);
    }

    private static void send(Socket socket, DeviceProto.Message message, String what) {
        DeviceProto.Frame frame = DeviceProto.Frame.newBuilder().setMessage(message)
                .setChecksum(CheckValueUtil.getCheckValue(message.toByteArray())).build();
        byte[] bytes = frame.toByteArray();
        try {
            synchronized (socket) {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
            DeviceProto.Header header = message.getHeader();
            log("SEND " + what + " pc" + header.getProcessCode() + " seq " + header.getSequence() + " ds "
                    + header.getDataSource() + (header.hasCommand() ? " command " + header.getCommand() : "")
                    + " " + message.getResponse() + " (" + bytes.length + " bytes) to " + socket.getRemoteSocketAddress());
        } catch (IOException e) {
            log("send to " + socket.getRemoteSocketAddress() + " failed: " + e.getMessage());
        }
    }

    private static void log(String text) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + text);
        System.out.flush();
    }
}
