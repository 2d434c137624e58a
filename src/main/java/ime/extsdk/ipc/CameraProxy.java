/*
 * Client side of the camera frame sockets. One DataTransferClient per camera reads fixed-size
 * frames, and each frame is copied and posted to a private looper thread that calls the static
 * CameraDataCallBack. getCameraProxyInstance creates a single shared instance; connect starts the
 * readers, stopPreview ends them, and updateCameraFrameSize changes the frame length a client
 * expects. Main-camera frames are also counted to log a preview rate about once per second.
 */
package ime.extsdk.ipc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ime.extsdk.utils.Logger;

public class CameraProxy {
    static final String TAG = "SOCKET_DATA";
    DataTransferClient mMainCamera;
    DataTransferClient mRearCamera;
    private HandlerThread mHandlerThread;
    private Context mContext;

    private static CameraProxy instance;

    private static CameraDataCallBack mCameraDataCallBack;
    private static final Logger LOGGER = new Logger(CameraProxy.class);

    String SP_MAIN_CAMERA = "com.ime.service.point.camera.main";
    String SP_REAR_CAMERA = "com.ime.service.point.camera.rear";
    /**
     * 1280 × 720 pixels at 1.5 bytes each is 1,382,400 bytes, and the rear default of 640 × 480
     * gives 460,800.
     */
    int FRAME_SIZE_MAIN_CAMERA = 1280 * 720 * 3 / 2; // default use 720p
    int FRAME_SIZE_REAR_CAMERA = 640 * 480 * 3 / 2;

    private int priviewCounter=0;
    private long lastTime=-1;

    private CameraProxy(Context context){

        mMainCamera = new DataTransferClient(SP_MAIN_CAMERA, new IFrameHandler() {
            @Override
            public void onFrame(byte[] buf, long sz) {
                // Example: 31 frames over 1033 ms give 1000 × 31 / 1033 ≈ 30.01, which is logged
                // as 30, and then the count restarts.
                priviewCounter++;
                if(lastTime==-1) {
                    lastTime = System.currentTimeMillis();
                }
                long currentTime = System.currentTimeMillis();
                long elapsed= currentTime-lastTime;
                if(elapsed>1000){
                    double fps= ((1000.0*priviewCounter)/(elapsed));
                    LOGGER.info("receive main camera preview data and fps is " + (int)fps);
                    priviewCounter=0;
                    lastTime=currentTime;
                }
                invokeDataCallBack(buf,sz);
            }
        }, FRAME_SIZE_MAIN_CAMERA,mContext);

        mRearCamera = new DataTransferClient(SP_REAR_CAMERA, new IFrameHandler() {
            @Override
            public void onFrame(byte[] buf, long sz) {
                invokeDataCallBack(buf,sz);
            }
        }, FRAME_SIZE_REAR_CAMERA,mContext);
        mContext = context;
        mHandlerThread = new HandlerThread();
        mHandlerThread.start();
        // The clients were built while mContext was still unset, so they receive the context here.
        mMainCamera.updateContext(mContext);
        mRearCamera.updateContext(mContext);
    }

    public static CameraProxy getCameraProxyInstance(Context context) {
        synchronized (CameraProxy.class) {
            // The context passed on later calls is ignored once the instance exists.
            if (instance == null) {
                instance = new CameraProxy(context);
            }
        }
        return instance;
    }

    private void invokeDataCallBack(final byte[] buf, final long sz){
        // A frame that arrives while the looper thread is dead is not delivered; it only triggers
        // the restart in the else branch.
        if(mHandlerThread.isAlive()){
            // mHandler is assigned inside the thread's run, so frames arriving before that are
            // dropped.
            // The client reuses its read buffer for the next frame, so the callback gets a copy.
            final byte[] frame = buf.clone();
            if(mHandler!=null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback is read when the task runs, so one set after posting still
                    // receives queued frames.
                    if (mCameraDataCallBack != null)
                        mCameraDataCallBack.onDataBack(frame, sz);
                }
            });
        }else{
            if(mHandlerThread!=null) {
                if(mHandler!=null) {
                    mHandler.sendEmptyMessage(HandlerThread.HANDLER_EXIT_THREAD);
                }
                mHandlerThread=null;
                mHandler=null;
            }
            // Restarted from the frame path itself, so delivery resumes with a later frame.
            mHandlerThread = new HandlerThread();
            mHandlerThread.start();
            Log.i(TAG,"HandlerThread.restart...");
        }

    }
    public void updateCameraFrameSize(int type, int size) {
        // Type 0 is the main camera; any other value selects the rear one.
        if (type == 0) {
            //main camera
            FRAME_SIZE_MAIN_CAMERA = size;
            mMainCamera.updateFixSize(FRAME_SIZE_MAIN_CAMERA);
        } else {
            //rear camera
            FRAME_SIZE_REAR_CAMERA = size;
            mRearCamera.updateFixSize(FRAME_SIZE_REAR_CAMERA);
        }
    }

    public void connect() {
        mMainCamera.start();
        mRearCamera.start();
    }

    public void connect(int type) {
        if (type == 0)
            mMainCamera.start();
        else
            mRearCamera.start();
    }

    /**
     * Sends "cmd_stop" over the socket if it is still open, then stops the client, which ends its
     * read.
     */
    public void stopPreview(int type) {
        if (type == 0) {
            mMainCamera.pauseTransfer();
            mMainCamera.stop();
        } else {
            mRearCamera.pauseTransfer();
            mRearCamera.stop();
        }
    }

    public interface CameraDataCallBack {
        void onDataBack(byte[] buf, long sz);
    }

    public void setCameraDataCallBack(CameraDataCallBack dataCallBack) {
        mCameraDataCallBack = dataCallBack;
    }


    private Handler mHandler = null;
    /**
     * Runs a Looper whose Handler is published in mHandler. The exit message quits the Looper, so
     * run returns and the thread ends, which isAlive then reports.
     */
    class HandlerThread extends Thread {
        public static final int HANDLER_EXIT_THREAD = 0;
        @Override
        public void run() {
            Looper.prepare();
            mHandler= new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case HANDLER_EXIT_THREAD:
                            mHandler.getLooper().quit();
                            Log.i(TAG,"HandlerThread.exit...");
                            break;
                    }
                }
            };
            Looper.loop();
        }

    }
}
