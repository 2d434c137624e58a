/*
 * Stand-in for the Zego LiveRoom SDK's external video capture registry (com.zego.zegoavkit2),
 * which no public registry serves. It keeps the factory per channel and, when the stand-in
 * ZegoLiveRoom publishes, drives it as the SDK does: factory.create -> allocateAndStart(client)
 * -> startCapture; on stop: stopCapture -> stopAndDeAllocate -> factory.destroy. The client it
 * hands the device counts the frames and bytes it receives.
 */
package com.zego.zegoavkit2;

import android.util.Log;

public final class ZegoExternalVideoCapture {

    private static final String TAG = "ZegoStandIn";
    private static final int MAX_CHANNELS = 2;

    private static final ZegoVideoCaptureFactory[] sFactories = new ZegoVideoCaptureFactory[MAX_CHANNELS];
    private static final ZegoVideoCaptureDevice[] sDevices = new ZegoVideoCaptureDevice[MAX_CHANNELS];
    private static final CountingClient[] sClients = new CountingClient[MAX_CHANNELS];

    private ZegoExternalVideoCapture() {
    }

    public static synchronized void setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channelIndex) {
        Log.d(TAG, "setVideoCaptureFactory channel " + channelIndex + ": " + factory);
        sFactories[channelIndex] = factory;
    }

    /**
     * Called by the stand-in engine when publishing starts on a channel. Without a registered
     * factory nothing is captured (the SDK would use its own camera).
     */
    public static synchronized boolean startCapture(int channelIndex, String deviceId) {
        ZegoVideoCaptureFactory factory = sFactories[channelIndex];
        if (factory == null || sDevices[channelIndex] != null) {
            return false;
        }
        ZegoVideoCaptureDevice device = factory.create(deviceId);
        if (device == null) {
            return false;
        }
        CountingClient client = new CountingClient();
        sDevices[channelIndex] = device;
        sClients[channelIndex] = client;
        device.allocateAndStart(client);
        Log.d(TAG, "device " + device + " allocated, buffer type " + device.supportBufferType());
        int result = device.startCapture();
        Log.d(TAG, "startCapture -> " + result);
        return result == 0;
    }

    public static synchronized void stopCapture(int channelIndex) {
        ZegoVideoCaptureDevice device = sDevices[channelIndex];
        if (device == null) {
            return;
        }
        device.stopCapture();
        device.stopAndDeAllocate();
        ZegoVideoCaptureFactory factory = sFactories[channelIndex];
        if (factory != null) {
            factory.destroy(device);
        }
        sDevices[channelIndex] = null;
        Log.d(TAG, "device stopped after " + sClients[channelIndex].frames + " frames");
    }

    public static synchronized boolean isCapturing(int channelIndex) {
        return sDevices[channelIndex] != null;
    }

    /**
     * Frames the device of the last capture session on this channel delivered to its client.
     */
    public static synchronized long getCapturedFrameCount(int channelIndex) {
        CountingClient client = sClients[channelIndex];
        return client == null ? 0 : client.frames;
    }

    public static synchronized long getCapturedByteCount(int channelIndex) {
        CountingClient client = sClients[channelIndex];
        return client == null ? 0 : client.bytes;
    }

    public static synchronized ZegoVideoCaptureDevice.VideoCaptureFormat getLastFormat(int channelIndex) {
        CountingClient client = sClients[channelIndex];
        return client == null ? null : client.lastFormat;
    }

    private static final class CountingClient implements ZegoVideoCaptureDevice.Client {
        volatile long frames;
        volatile long bytes;
        volatile boolean destroyed;
        volatile ZegoVideoCaptureDevice.VideoCaptureFormat lastFormat;

        @Override
        public void destroy() {
            destroyed = true;
            Log.d(TAG, "client destroyed");
        }

        @Override
        public void onByteBufferFrameCaptured(byte[] data, int size, ZegoVideoCaptureDevice.VideoCaptureFormat format, long refTime, int refTimeScale) {
            synchronized (this) {
                if (destroyed || data == null || size > data.length || format == null) {
                    Log.w(TAG, "frame dropped: destroyed=" + destroyed + " size=" + size);
                    return;
                }
                frames++;
                bytes += size;
                lastFormat = format;
                if (frames == 1 || frames % 100 == 0) {
                    Log.d(TAG, "frame " + frames + ": " + size + " bytes " + format.width + "x" + format.height
                            + " format " + format.pixel_format + " t=" + refTime + "/" + refTimeScale);
                }
            }
        }
    }
}
