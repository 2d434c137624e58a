/*
 * The server and client shadows share the static PORTS map. The server shadow's constructor writes
 * each name's port, and the client shadow looks it up on connect, so a server must be constructed
 * before a client connects to its name. Each accepted connection is wrapped in a new LocalSocket
 * whose shadow holds the accepted TCP socket. Stream, buffer-size, shutdown and close calls on
 * that socket all pass through to the TCP socket.
 */
package ime.extsdk.ipc;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Socket seam for Robolectric, which cannot open Android local sockets: a LocalServerSocket named
 * N listens on an ephemeral 127.0.0.1 port registered under N, and LocalSocket.connect(N) connects
 * there. Use with @Config(shadows = {LoopbackLocalSockets.ServerShadow.class,
 * LoopbackLocalSockets.SocketShadow.class}).
 */
public class LoopbackLocalSockets {

    /**
     * A ConcurrentHashMap, since servers register and clients look up from different threads. A
     * second server under the same name replaces the earlier port.
     */
    static final Map<String, Integer> PORTS = new ConcurrentHashMap<>();

    @Implements(LocalServerSocket.class)
    public static class ServerShadow {
        private ServerSocket server;

        @Implementation
        protected void __constructor__(String name) throws IOException {
            // Port 0 requests an ephemeral port, with a backlog of 50, bound to the loopback
            // address only.
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            PORTS.put(name, server.getLocalPort());
        }

        @Implementation
        protected LocalSocket accept() throws IOException {
            // Blocks until a client connects on the loopback port.
            Socket socket = server.accept();
            // The new LocalSocket's shadow receives the accepted socket directly, so its streams
            // work without connect being called.
            LocalSocket local = new LocalSocket();
            ((SocketShadow) Shadow.extract(local)).socket = socket;
            return local;
        }

        @Implementation
        protected void close() throws IOException {
            server.close();
        }
    }

    @Implements(LocalSocket.class)
    public static class SocketShadow {
        private Socket socket;

        @Implementation
        protected void connect(LocalSocketAddress endpoint) throws IOException {
            // An unregistered name fails with an IOException, in the same way as a refused
            // connection.
            Integer port = PORTS.get(endpoint.getName());
            if (port == null) {
                throw new IOException("Connection refused: " + endpoint.getName());
            }
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
        }

        @Implementation
        protected InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Implementation
        protected OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Implementation
        protected void setReceiveBufferSize(int size) throws IOException {
            socket.setReceiveBufferSize(size);
        }

        @Implementation
        protected void setSendBufferSize(int size) throws IOException {
            socket.setSendBufferSize(size);
        }

        @Implementation
        protected void shutdownInput() throws IOException {
            socket.shutdownInput();
        }

        @Implementation
        protected void close() throws IOException {
            // close does nothing on a socket that was never connected or accepted.
            if (socket != null) {
                socket.close();
            }
        }
    }
}
