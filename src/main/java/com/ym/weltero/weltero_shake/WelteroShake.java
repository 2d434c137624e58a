/*
 * Loads the weltero_shake native library once, when the class is first initialised, and exposes
 * its two native shake calls through public wrappers that pass arguments and results straight
 * through.
 */
package com.ym.weltero.weltero_shake;

public class WelteroShake {

    private static final String TAG = "WelteroShake";

    static {
        System.loadLibrary("weltero_shake");
    }

    private native int setShakeEvent(char event);

    private native char taskShakeOn1Hz(short speed, boolean stopState);

    public int setYmShakeEvent(char event){
        return setShakeEvent(event);
    }

    public char taskYmShakeOn1Hz(short speed, boolean stopState) {
        return taskShakeOn1Hz(speed, stopState);
    }

    public static int getTest() {
        return 0;
    }

}
