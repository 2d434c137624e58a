// Stand-in for the device's camera daemon, which serves camera frames on the abstract local
// sockets com.ime.service.point.camera.main / .rear. It runs the SDK's own host half
// (CameraDataService) and feeds it synthetic YUV420 frames of a fixed size per camera: frame n has
// every Y byte = n % 256 and every U/V byte = 128. stop() ends the feed and drops the connected
// clients, as a daemon restart would. On the JVM the sockets need a seam (tests: loopback shadows).
package ime.extsdk.ipc;

import android.util.Log;

import java.util.Arrays;

public class CameraDaemon {

    private static final String TAG = "CameraDaemonStandIn";

    private final CameraDataService mService = new CameraDataService();
    private final byte[] mMainFrame;
    private final byte[] mRearFrame;
    private final int mMainLuma;
    private final int mRearLuma;
    private final long mIntervalMs;
    private volatile boolean mRunning;
    private long mFrames;

    public CameraDaemon(int mainWidth, int mainHeight, int rearWidth, int rearHeight, int fps) {
        mMainLuma = mainWidth * mainHeight;
        mRearLuma = rearWidth * rearHeight;
        mMainFrame = new byte[mMainLuma * 3 / 2];
        mRearFrame = new byte[mRearLuma * 3 / 2];
        mIntervalMs = 1000 / fps;
    }

    public void start() {
        mService.startServer();
        mRunning = true;
        Thread feed = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRunning) {
                    fill(mMainFrame, mMainLuma);
                    fill(mRearFrame, mRearLuma);
                    mService.transferMainCamera(mMainFrame);
                    mService.transferRearCamera(mRearFrame);
                    mFrames++;
                    try {
                        Thread.sleep(mIntervalMs);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "camera_daemon_feed");
        feed.start();
        Log.i(TAG, "serving main " + mMainFrame.length + " B, rear " + mRearFrame.length + " B frames");
    }

    private void fill(byte[] frame, int luma) {
        Arrays.fill(frame, 0, luma, (byte) mFrames);
        Arrays.fill(frame, luma, frame.length, (byte) 128);
    }

    public void stop() {
        mRunning = false;
        for (DataTransferServer server : new DataTransferServer[]{mService.mMainCameraServer, mService.mRearCameraServer}) {
            try {
                if (server.mSocket != null) {
                    server.mSocket.close();
                }
            } catch (Exception e) {
                Log.i(TAG, "close: " + e);
            }
        }
        Log.i(TAG, "stopped after " + mFrames + " frames");
    }

    /**
     * Whether the camera's client last asked for frames (cmd_start) rather than a pause (cmd_stop).
     */
    public boolean isStreaming(int camId) {
        return camId == 0 ? mService.mMainCameraServer.mEnable : mService.mRearCameraServer.mEnable;
    }
}
