/*
 * Stand-in for the Zego LiveRoom SDK's external video capture device (com.zego.zegoavkit2),
 * which no public registry serves. Same members as the SDK; ZegoLiveRoom (this stand-in) drives
 * it the way the SDK does and hands it a Client that counts frames.
 */
package com.zego.zegoavkit2;

import android.view.View;

public abstract class ZegoVideoCaptureDevice {

    public static final int PIXEL_BUFFER_TYPE_MEM = 1;
    public static final int PIXEL_FORMAT_NV21 = 3;

    public interface Client {
        void destroy();

        void onByteBufferFrameCaptured(byte[] data, int size, VideoCaptureFormat format, long refTime, int refTimeScale);
    }

    public static class VideoCaptureFormat {
        public int[] strides = new int[4];
        public int width;
        public int height;
        public int rotation;
        public int pixel_format;
    }

    protected abstract void allocateAndStart(Client client);

    protected abstract void stopAndDeAllocate();

    protected abstract int startCapture();

    protected abstract int stopCapture();

    protected abstract int supportBufferType();

    protected abstract int setFrameRate(int framerate);

    protected abstract int setResolution(int width, int height);

    protected abstract int setFrontCam(int bFront);

    protected abstract int setView(View view);

    protected abstract int setViewMode(int nMode);

    protected abstract int setViewRotation(int nRotation);

    protected abstract int setCaptureRotation(int nRotation);

    protected abstract int startPreview();

    protected abstract int stopPreview();

    protected abstract int enableTorch(boolean bEnable);

    protected abstract int takeSnapshot();

    protected abstract int setPowerlineFreq(int freq);
}
