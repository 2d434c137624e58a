/*
 * Serves one client at a time over an Android local socket bound to the given name, on a
 * background thread. beginListen accepts a connection and handleInput reads newline-terminated
 * commands from it and publishes its output stream in mOutput, which write then uses from any
 * thread. "cmd_start" and "cmd_stop" toggle mEnable, which gates writes, and every command line is
 * also passed to the handler. Writes made while no client is connected are dropped silently.
 */
package ime.extsdk.ipc;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class DataTransferServer {
    final static String TAG = "SOCKET_DATA";
    LocalServerSocket mServer;
    LocalSocket mSocket;
    LocalSocket mSocketToServer;
    /**
     * Starts enabled and is not reset when a new client connects, so a "cmd_stop" from one client
     * still blocks writes for the next one.
     */
    boolean mEnable = true;
    String mServicePoint = "com.ime.service.point.camera";
    IMessageHandler mMessageHandler;
    OutputStream   mOutput;

    public DataTransferServer(String servicepoint, IMessageHandler handler, long maxSize) {
        mMessageHandler = handler;
        mServicePoint = servicepoint;
    }


    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                beginListen();
            }
        }).start();
    }

    public void write(final byte[] data) {
        if (!mEnable) return;
        // Copied into a local so that the listener thread clearing mOutput between the null check
        // and the write cannot cause a null dereference.
        OutputStream output = mOutput;
        if(output == null)
            return;
        try {
            output.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void write(byte[] data,int length){
        if(!mEnable) return;
        OutputStream output = mOutput;
        if(output == null)
            return;
        try{
            output.write(data,0,length);
        }catch (IOException e){
            e.printStackTrace();
            Log.i(TAG,e.getMessage().toString());
        }
    }

    public void writeFrame(final byte[] frameDate) {
        write(frameDate);
    }

    void handleInput(LocalSocket socket) {
        BufferedReader reader = null;
        try {
            // Asks for a 4 MiB send buffer (1024*1024*4 = 4,194,304 bytes) so large frames fit; if
            // this fails, the connection is still served.
            socket.setSendBufferSize(1024*1024*4);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            mOutput = socket.getOutputStream();
            String inputName;
            // Read commands line by line until the client disconnects
            while ((inputName = reader.readLine()) != null) {
                if ("cmd_start".equals(inputName)) {
                    mEnable = true;
                } else if ("cmd_stop".equals(inputName)) {
                    mEnable = false;
                }
                if (mMessageHandler != null) {
                    mMessageHandler.onMessage(inputName);
                }
                Log.i(TAG, "client got: " + inputName);
            }
            // A null from readLine means the client closed its end, so the stream is cleared and
            // writes become no-ops until the next accept.
            mOutput.close();
            mOutput = null;
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            mOutput = null;
            try {
                socket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    public void beginListen() {
        do {
            try {
                if (mServer == null)
                    try {
                        mServer = new LocalServerSocket(mServicePoint);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If the name cannot be bound, the loop exits and the thread ends with no
                        // retry.
                        break;
                    }
                mSocket = mServer.accept();
                handleInput(mSocket);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Pauses 2 seconds after each client or failed accept before listening again.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (true);
    }

    public interface IMessageHandler {
        void onMessage(String m);
    }
}
