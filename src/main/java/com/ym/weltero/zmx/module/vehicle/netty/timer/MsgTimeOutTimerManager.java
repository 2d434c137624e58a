/*
 * Holds a client and a concurrent map from string keys to MsgTimerOutTimer objects; the
 * constructor creates the map empty and stores the client.
 */
package com.ym.weltero.zmx.module.vehicle.netty.timer;

import com.ym.weltero.zmx.module.vehicle.netty.interf.PlatformClientInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MsgTimeOutTimerManager {

    private Map<String, MsgTimerOutTimer> mMsgTimerMap;
    private PlatformClientInterface mClient;

    public MsgTimeOutTimerManager(PlatformClientInterface client) {
        mMsgTimerMap = new ConcurrentHashMap<>();
        this.mClient = client;
    }

}
