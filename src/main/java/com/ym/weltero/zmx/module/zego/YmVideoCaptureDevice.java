/*
 * Implements a Zego external video source that takes NV21 camera frames from ImePreviewDataManager
 * and pushes them to the Zego client. allocateAndStart must run before startCapture, since it
 * supplies both the client and the manager taken from ZegoController. startCapture returns at once
 * and performs camera setup on a ThreadManager worker, which then registers the frame callback.
 * stopCapture halts the preview, and switchCam flips the camera by stopping and starting again.
 * The remaining setters accept their calls and return 0 without acting.
 */
package com.ym.weltero.zmx.module.zego;

import android.os.SystemClock;
import android.view.View;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.WakeLockManager;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;

import ime.extsdk.ImePreviewDataManager;
import ime.extsdk.ipc.CameraProxy;

import java.util.concurrent.TimeUnit;

public class YmVideoCaptureDevice extends ZegoVideoCaptureDevice {
    private Client mClient;
    private int mWidth = 640;
    private int mHeight = 480;
    private ImePreviewDataManager mImePreviewDataManager;
    /**
     * Set to true by stopCapture and back to false only once a restarted preview is running, so
     * repeated stopCapture calls in between do nothing.
     */
    private volatile boolean isStop = false;
    /**
     * Read by the setup callback to pick the camera id, and toggled only by switchCam.
     */
    private volatile boolean mIsBackCamera = false;

    @Override
    protected void allocateAndStart(Client client) {
        mClient = client;
        // The manager is read from ZegoController's static field, so it must be set there before
        // capture starts, or the worker's first call on it throws a NullPointerException.
        mImePreviewDataManager = ZegoController.mImePreviewDataManager;
    }

    @Override
    protected void stopAndDeAllocate() {
        // Frames that arrive after this see a null mClient and are dropped by the check in the
        // frame callback.
        mClient.destroy();
        mClient = null;
    }

    @Override

    protected int supportBufferType() {
        // Frames are handed over as in-memory byte arrays, which matches the
        // onByteBufferFrameCaptured call below.
        return PIXEL_BUFFER_TYPE_MEM;
    }

    @Override
    protected int startCapture() {
        // The wake lock is held across the asynchronous setup and released in the prepare callback
        // whether setup succeeded or not.
        WakeLockManager.getInstance().acquire();
        LogHelper.getInstance().d("rtcTag", "startCapture-------");
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                LogHelper.getInstance().d("rtcTag", "startCapture while");
                // Polls every 500 ms, with no upper limit, until the manager reports it is
                // initialized. An interrupt is logged and polling continues.
                while (!mImePreviewDataManager.checkPreviewDataManagerInitSuccess()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (mImePreviewDataManager.checkPreviewDataManagerInitSuccess()) {
                    mImePreviewDataManager.prepareLiveEnvironment(new ImePreviewDataManager.PrepareLiveEnvironmentCallBack() {
                        @Override
                        public void callBack(boolean isSuccess) {
                            // The lock is released before the success check, so a failed prepare
                            // does not keep it held.
                            WakeLockManager.getInstance().release();
                            if (!isSuccess) {
                                LogHelper.getInstance().d("rtcTag", "摄像头初始化失败，超时");
                                return;
                            }
                            try {
                                // 1 = back camera, 0 = front camera
                                mImePreviewDataManager.initCamId(mIsBackCamera ? 1 : 0);
                                mImePreviewDataManager.setPreviewSize(new ImePreviewDataManager.PreviewSize(mWidth, mHeight));
                                ImePreviewDataManager.PreviewSize realPreviewSize = mImePreviewDataManager.getPreviewSize();
                                LogHelper.getInstance().d("rtcTag", "realPreviewSize: width is " + realPreviewSize.getWidth() + "   height is " + realPreviewSize.getHeight());
                                // Frames start reaching the callback below only after this
                                // registration and the startPreview call.
                                mImePreviewDataManager.setPreviewDataCallback(callBack);
                                mImePreviewDataManager.startPreview();
                                // Cleared only after a successful start, so a later stopCapture
                                // will stop this preview.
                                isStop = false;
                                LogHelper.getInstance().d("rtcTag", "startPreview:当前摄像头是" + (mIsBackCamera ? "后摄像头" : "前置摄像头"));
                            } catch (Exception e) {
                                LogHelper.getInstance().d("rtcTag", "摄像头初始化失败，异常为：" + e.getMessage());
                            }
                        }
                    }, 60);
                }
            }
        });
        // Returns success immediately; the camera is actually started later on the worker thread.
        return 0;
    }

    @Override
    protected int stopCapture() {
        // This guard makes repeated stops harmless. Because isStop starts as false, the first stop
        // after construction goes ahead.
        if (isStop) {
            return 0;
        }
        // Without an initialized manager nothing is stopped and isStop stays false.
        if (mImePreviewDataManager.checkPreviewDataManagerInitSuccess()) {
            try {
                mImePreviewDataManager.stopPreview();
            } catch (Exception e) {
                LogHelper.getInstance().d("rtcTag", "ImePreviewDataManager.stopPreview() error:" + e.getMessage());
            }
            isStop = true;
            LogHelper.getInstance().d("rtcTag", "\u505c\u6b62\u4e86---------------------------------------------------------------:");
        } else {
            LogHelper.getInstance().d("rtcTag", "\u6ca1\u6709\u505c\u6b62\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01:");
        }
        return 0;
    }

    @Override
    protected int setFrameRate(int fps) {
        return 0;
    }

    @Override
    protected int setResolution(int width, int height) {
        return 0;
    }


    @Override
    protected int setFrontCam(int modeCamera) {
        return 0;
    }

    /**
     * Toggles the camera flag and restarts capture. The new camera takes effect once the
     * asynchronous restart reaches initCamId.
     */
    public void switchCam() {
        mIsBackCamera = !mIsBackCamera;
        restartCam();
    }

    /**
     * The stop comes first so the running preview is released before setup opens it again.
     * startCapture also acquires the wake lock again.
     */
    private void restartCam() {
        stopCapture();
        startCapture();
    }

    @Override
    protected int setView(View view) {
        return 0;
    }

    @Override
    protected int setViewMode(int viewMode) {
        return 0;
    }

    @Override
    protected int setViewRotation(int rotate) {
        return 0;
    }

    @Override
    protected int setCaptureRotation(int rotate) {
        return 0;
    }

    @Override
    protected int startPreview() {
        return 0;
    }

    @Override
    protected int stopPreview() {
        return 0;
    }

    @Override
    protected int enableTorch(boolean enable) {
        return 0;
    }

    @Override
    protected int takeSnapshot() {
        return 0;
    }

    @Override
    protected int setPowerlineFreq(int powerlineFreq) {
        return 0;
    }

    private long lastTime;
    private long mDataSize = 0;
    /**
     * Instance fields initialize in textual order, so mWidth and mHeight are already 640 and 480
     * here. That gives 640 * 480 * 3 / 2 = 460800 bytes, the NV21 size of a full Y plane plus a
     * half-size interleaved VU plane. The value is not recomputed if the dimensions change.
     */
    private int FRAME_SIZE = mWidth * mHeight * 3 / 2;
    private CameraProxy.CameraDataCallBack callBack = new CameraProxy.CameraDataCallBack() {
        @Override
        public void onDataBack(byte[] data, long timestamp) {
            // Logs the byte count received over each window longer than 5000 ms, then resets it;
            // the frame that triggers the log is not added to the next window's count. lastTime
            // starts at 0, so the first frame always logs 0.
            if (System.currentTimeMillis() - lastTime > 5000) {
                LogHelper.getInstance().d("rtcTag", "onDataBack:" + mDataSize);
                lastTime = System.currentTimeMillis();
                mDataSize = 0;
            } else {
                mDataSize += data.length;
            }
            // elapsedRealtime milliseconds are converted to nanoseconds, and the 1000000000 passed
            // along with the timestamp is the number of nanoseconds in one second.
            long currentTime = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
            VideoCaptureFormat videoCaptureFormat = new VideoCaptureFormat();
            videoCaptureFormat.width = mWidth;
            videoCaptureFormat.height = mHeight;
            // NV21 stores the Y plane and the interleaved VU plane with the same row length, so
            // both strides equal the width.
            videoCaptureFormat.strides[0] = mWidth;
            videoCaptureFormat.strides[1] = mWidth;
            videoCaptureFormat.rotation = 0;
            videoCaptureFormat.pixel_format = PIXEL_FORMAT_NV21;
            // mClient is read once into a local, so the null check and the call use the same
            // reference even if stopAndDeAllocate clears the field in the meantime.
            Client client = mClient;
            if (client != null) {
                client.onByteBufferFrameCaptured(data, FRAME_SIZE, videoCaptureFormat, currentTime, 1000000000);
            }
        }
    };
}
