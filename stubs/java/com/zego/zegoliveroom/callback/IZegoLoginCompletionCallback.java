/*
 * Stand-in for the Zego LiveRoom SDK callback (com.zego.zegoliveroom.callback), which no public
 * registry serves.
 */
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList);
}
