/*
 * Connects to a named local socket, sends "cmd_start", and reads the stream as back-to-back frames
 * of mFixSize bytes, handing each full buffer to an IFrameHandler. start() runs the
 * connect-and-read loop on its own thread and reconnects after a closed stream or a failed
 * connect. A fair one-permit semaphore makes a new start() wait until the previous loop has
 * exited. stop() sets mStop and shuts the socket's input to end the loop, while pauseTransfer and
 * write send text commands on the current socket.
 */
package ime.extsdk.ipc;

import android.content.Context;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DataTransferClient {
    static final String TAG = "SOCKET_DATA";
    int mPacketSize;

    LocalServerSocket mServer;
    LocalSocket mSocket;
    LocalSocket mSocketToServer;
    public ArrayList<String> mActions = new ArrayList<String>();
    String mServicePoint = "com.ime.service.point.camera";

    IFrameHandler mFrameHandler;
    /**
     * The buffer for a connection is sized from this value when the connection opens.
     */
    int mFixSize = 1 * 1024 * 1024;

    /**
     * Checked at each loop step on the reader thread and written by callers of start and stop.
     */
    boolean mStop = false;
    /**
     * One permit in fair order: each start() takes it on the calling thread, and the reader loop
     * returns it when it exits.
     */
    private Semaphore mReadLock = new Semaphore(1, true);

    String ACTION_PROCESS_PRIORITY = "ime.service.intent.action.ACTION_PROCESS_PRIORITY";
    private Context mContext;

    public DataTransferClient(String servicePoint, IFrameHandler handler, long fixSize, Context ct) {

        mContext = ct;
        mFrameHandler = handler;
        mFixSize = (int) fixSize;
        mServicePoint = servicePoint;
    }
    public void updateContext(Context ctx){
        mContext = ctx;
    }
    public void updateFixSize(int size){
        mFixSize = size;
    }

    public int requestPriority(int tid, int priority) {
        // Broadcasts the thread id and priority inside a four-int array and always returns 0,
        // whatever happens to the request.
        int[] param = new int[]{ 0, tid, priority, 1 };

        Intent intent = new Intent(ACTION_PROCESS_PRIORITY);
        intent.putExtra("param", param);
        mContext.sendBroadcast(intent);


        return 0;
    }

    public void start() {

        // Setting mStop first ends a loop left by an earlier start(); acquireReadLock then blocks
        // this caller until that loop releases the permit.
        mStop = true;
        acquireReadLock();
        Thread th = new Thread(new Runnable() {
            public void run() {
                requestPriority(android.os.Process.myTid(),1);
                    // Cleared only after the permit is held, so the old loop has already seen true
                    // and exited.
                    mStop = false;
                    LocalSocketAddress socketAddr = new LocalSocketAddress(mServicePoint);
                    while (true) {
                        try {
                            if(mStop) break;
                            mSocketToServer = new LocalSocket();
                            Log.i(TAG, "client connecting:" + mServicePoint);
                            mSocketToServer.connect(socketAddr);
                            // Asks for a 4 MiB receive buffer, room for about three 1,382,400-byte
                            // main-camera frames.
                            mSocketToServer.setReceiveBufferSize(1024 * 1024 * 4);
                            // The start command goes out right after each connect, including
                            // reconnects.
                            startTransfer();
                            Log.i(TAG, "client got connet!");
                            int got = 0;
                            try {
                                InputStream is = mSocketToServer.getInputStream();
                                byte[] buffer = new byte[mFixSize];

                                while (true) {
                                    if(mStop) break;

                                    int nRead = 0;
                                    got = is.read(buffer);
                                    // A read of 0 or -1 ends this connection. The finally block
                                    // closes it, and the outer loop reconnects at once unless
                                    // mStop is set.
                                    if (got <= 0)
                                        break;
                                    nRead += got;
                                    // Fills the rest of the frame. Example with mFixSize
                                    // 1,382,400: a first read of 500,000 leaves once = 882,400; a
                                    // later read of 400,000 makes nRead 900,000 and once 482,400;
                                    // the loop ends when a read returns exactly that remainder.
                                    if (nRead < mFixSize) {
                                        int once = mFixSize - nRead;
                                        while (true) {
                                        	if(mStop) break;
                                        		
                                            got = is.read(buffer, nRead, once);
                                            if (got <= 0)
                                                break;
                                            nRead += got;
                                            if (got == once)
                                                break;
                                            once = mFixSize - nRead;
                                        }
                                    }
                                    // The same buffer is overwritten by the next frame, so a
                                    // handler that keeps the data must copy it, as CameraProxy
                                    // does.
                                    if (mFrameHandler != null && !mStop)
                                        mFrameHandler.onFrame(buffer, mFixSize);
                                    Log.i(TAG, "get data=" + nRead);
                                }
                            } catch (Exception ioe) {
                                ioe.printStackTrace();
                                Log.i(TAG, "....client..Exception : " +ioe.getMessage());
                            } finally {
                                Log.i(TAG, "....client..close...");
                                mSocketToServer.close();
                                // Cleared so that stop() and write() see no socket between
                                // connections.
                                mSocketToServer = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, "....client..IOException : " + e.getMessage());
                            // A socket whose connect failed is closed here, before the next attempt.
                            if (mSocketToServer != null) {
                                try {
                                    mSocketToServer.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                mSocketToServer = null;
                            }
                            //retry after restart camerad
                            if(!mStop){
                                try {
                                    Thread.sleep(2000);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                            
                        }
                    }
                    // Reached only after mStop breaks the outer loop, so the permit is returned
                    // exactly when this thread stops reading.
                    releaseReadLock();
            }
        });
        th.setName("ime_transfer_client");
        th.start();

    }

    /**
     * Also shuts the socket's input, so that a read blocked on a paused server ends and the loop
     * returns its permit to the next start().
     */
    public void stop(){
    	mStop = true;
        LocalSocket socket = mSocketToServer;
        if (socket != null) {
            try {
                socket.shutdownInput();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void write(String text) {
        Log.i(TAG, "client send : " + text);
        // Without a connected socket the text is dropped silently.
        if (mSocketToServer != null) {
            try {
                PrintWriter out = new PrintWriter(mSocketToServer.getOutputStream());
                String bufferStr = text.toString();
                out.print(bufferStr);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendCommand(String cmd) {
        write(cmd);
    }

    public void startTransfer() {
        write("cmd_start\n");
    }
    public void pauseTransfer() {
        write("cmd_stop\n");
    }

    private void acquireReadLock() {
        try {
            mReadLock.acquire();
        } catch (Exception ex) { }
    }
    private void releaseReadLock() {
        mReadLock.release();
    }
}
