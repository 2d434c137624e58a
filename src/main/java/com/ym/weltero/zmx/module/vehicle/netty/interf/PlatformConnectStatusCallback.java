/*
 * Callback for connection progress: connecting, connected and failed.
 */
package com.ym.weltero.zmx.module.vehicle.netty.interf;

public interface PlatformConnectStatusCallback {
    void onConnecting();

    void onConnected();

    void onConnectFailed();
}
