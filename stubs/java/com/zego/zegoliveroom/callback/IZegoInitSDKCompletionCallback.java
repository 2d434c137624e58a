/*
 * Stand-in for the Zego LiveRoom SDK callback (com.zego.zegoliveroom.callback), which no public
 * registry serves.
 */
package com.zego.zegoliveroom.callback;

public interface IZegoInitSDKCompletionCallback {
    void onInitSDK(int errorCode);
}
