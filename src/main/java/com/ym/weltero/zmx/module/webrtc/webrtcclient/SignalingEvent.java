/*
 * Callbacks for signaling: setting the remote peer id, registration success and received init
 * messages.
 */
package com.ym.weltero.zmx.module.webrtc.webrtcclient;

import org.json.JSONObject;

public interface SignalingEvent {
    void setRemoteId(String remoteId);

    void onRegisterSuccess();

    void onReveiverInitMessage(JSONObject message);
}
