/*
 * Stand-in for the Zego LiveRoom SDK's external capture factory (com.zego.zegoavkit2), which no
 * public registry serves. The stand-in ZegoLiveRoom calls create when publishing starts and
 * destroy when it stops.
 */
package com.zego.zegoavkit2;

public abstract class ZegoVideoCaptureFactory {

    protected abstract ZegoVideoCaptureDevice create(String deviceId);

    protected abstract void destroy(ZegoVideoCaptureDevice device);

}
