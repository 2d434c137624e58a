/*
 * Pause flag shared between the code that pauses and the upload worker; volatile so the worker's
 * check in writeTo sees a change.
 */
package com.ym.weltero.zmx.module.uploader.request;

public class UploadPauseCallBack {

    private volatile boolean isPause = false;

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }
}
