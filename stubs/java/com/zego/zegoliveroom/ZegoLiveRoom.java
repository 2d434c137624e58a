/*
 * Stand-in for the Zego LiveRoom SDK engine (com.zego.zegoliveroom.ZegoLiveRoom), which no public
 * registry serves. No cloud: init and login succeed at once (callbacks on the main looper) when
 * called in the SDK's order (setSDKContext, initSDK, setUser, loginRoom, startPublishing).
 * Publishing drives the external capture factory registered with ZegoExternalVideoCapture the
 * way the SDK does, and that registry counts the frames the device delivers.
 */
package com.zego.zegoliveroom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public class ZegoLiveRoom {

    private static final String TAG = "ZegoStandIn";

    public interface SDKContext {
        Application getAppContext();

        String getLogPath();

        String getSoFullPath();
    }

    public interface SDKContextEx extends SDKContext {
        long getLogFileSize();
    }

    private static SDKContextEx sContext;
    private static String sUserId;
    private static String sUserName;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mInited;
    private String mRoomId;
    private String mStreamId;

    public static boolean setSDKContext(SDKContextEx context) {
        Log.d(TAG, "setSDKContext " + (context == null ? null : context.getLogPath()));
        sContext = context;
        return context != null && context.getAppContext() != null;
    }

    public static boolean setUser(String userID, String userName) {
        Log.d(TAG, "setUser " + userID + " / " + userName);
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userName)) {
            return false;
        }
        sUserId = userID;
        sUserName = userName;
        return true;
    }

    public boolean initSDK(long appID, byte[] appSign, final IZegoInitSDKCompletionCallback callback) {
        Log.d(TAG, "initSDK appID " + appID);
        if (sContext == null || appSign == null || appSign.length != 32) {
            Log.w(TAG, "initSDK refused: context " + sContext + ", appSign " + (appSign == null ? null : appSign.length));
            return false;
        }
        mInited = true;
        if (callback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitSDK(0);
                }
            });
        }
        return true;
    }

    public boolean loginRoom(final String roomID, int role, final IZegoLoginCompletionCallback callback) {
        Log.d(TAG, "loginRoom " + roomID + " role " + role);
        if (!mInited || sUserId == null || TextUtils.isEmpty(roomID) || callback == null) {
            return false;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mRoomId = roomID;
                Log.d(TAG, "login " + roomID + " as " + sUserId + " (" + sUserName + ") done");
                // The completion here always carries error code 0 and an empty stream list, and
                // the role only reaches the log, whereas the SDK reports the streams already in
                // the room and treats anchor and audience roles differently.
                callback.onLoginCompletion(0, new ZegoStreamInfo[0]);
            }
        });
        return true;
    }

    /**
     * The title and flag only reach the log in this stub, while the SDK uses the flag to choose
     * the publishing mode.
     */
    public boolean startPublishing(String streamID, String title, int flag) {
        Log.d(TAG, "startPublishing " + streamID + " '" + title + "' flag " + flag);
        if (mRoomId == null || mStreamId != null || TextUtils.isEmpty(streamID)) {
            return false;
        }
        mStreamId = streamID;
        ZegoExternalVideoCapture.startCapture(0, "external-" + streamID);
        return true;
    }

    public boolean stopPublishing() {
        Log.d(TAG, "stopPublishing " + mStreamId);
        if (mStreamId == null) {
            return false;
        }
        mStreamId = null;
        ZegoExternalVideoCapture.stopCapture(0);
        return true;
    }

    public boolean logoutRoom() {
        Log.d(TAG, "logoutRoom " + mRoomId);
        stopPublishing();
        boolean wasIn = mRoomId != null;
        mRoomId = null;
        return wasIn;
    }

    public boolean unInitSDK() {
        Log.d(TAG, "unInitSDK");
        logoutRoom();
        mInited = false;
        return true;
    }
}
