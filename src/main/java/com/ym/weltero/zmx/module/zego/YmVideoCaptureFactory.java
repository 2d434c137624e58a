/*
 * Creates the custom capture device for Zego and keeps a reference to the latest one so callers
 * can reach it, for example to call switchCam. The getter returns null before create and after
 * destroy.
 */
package com.ym.weltero.zmx.module.zego;

import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

public class YmVideoCaptureFactory extends ZegoVideoCaptureFactory {

    private YmVideoCaptureDevice mYmVideoCaptureDevice;

    @Override
    protected ZegoVideoCaptureDevice create(String deviceId) {
        mYmVideoCaptureDevice = new YmVideoCaptureDevice();
        return mYmVideoCaptureDevice;
    }

    @Override
    protected void destroy(ZegoVideoCaptureDevice instance) {
        mYmVideoCaptureDevice = null;
    }

    public YmVideoCaptureDevice getYmVideoCaptureDevice() {
        return mYmVideoCaptureDevice;
    }
}
