/*
 * Bridges signaling intents to a Zego live room. Signaling messages go to MessageDispatcher, which
 * calls back into this SignalingEvent; onReveiverInitMessage then starts, stops or switches the
 * stream. mRoomId, mStreamId and isPublishing record the current session, and stopLive clears
 * them. Every outcome is reported by reply, which sends an intent to another controller. An
 * ACC-off intent and onDestroy both end any session.
 */
package com.ym.weltero.zmx.module.zego;

import android.content.Intent;
import android.os.Bundle;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.Data;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.KeyDefine;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.module.webrtc.webrtcclient.MessageDispatcher;
import com.ym.weltero.zmx.module.webrtc.webrtcclient.SignalingEvent;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.constants.ZegoConstants;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import ime.extsdk.ImePreviewDataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 远程实时视频：收到对端的 RTC_INIT 信令后登录 Zego 房间，把行车记录仪摄像头（外部采集）推流出去。
 * The RTC_INIT message may carry data.cmd ("start" when absent, "stop", "switchCam") and
 * data.roomId / data.streamId (the IMEI when absent). Each command is answered to the sender
 * through the signaling controller with a dataType 5 message whose data.state is "publishing",
 * "stopped" or "failed".
 */
public class ZegoController extends AbstractController implements SignalingEvent {

    private static final String TAG = "rtcTag";
    /**
     * Zego project credentials: the code names none, so a deployment puts its own here.
     */
    private static final long ZEGO_APP_ID = 0L;
    private static final byte[] ZEGO_APP_SIGN = new byte[32];
    /**
     * The capture channel index is passed when the factory is registered with the SDK.
     */
    private static final int CAPTURE_CHANNEL = 0;

    /**
     * Shared with YmVideoCaptureDevice, which takes it in allocateAndStart.
     */
    static ImePreviewDataManager mImePreviewDataManager;

    /**
     * The factory holds the capture device the SDK creates; getYmVideoCaptureDevice can return
     * null when no device exists yet.
     */
    private YmVideoCaptureFactory mVideoCaptureFactory;
    private ZegoLiveRoom mZegoLiveRoom;
    private MessageDispatcher mMessageDispatcher;
    /**
     * Set from the SDK's asynchronous init callback; it is only logged, and startLive does not
     * check it.
     */
    private boolean mSdkInited;
    /**
     * Set through setRemoteId and used as the "to" of every reply.
     */
    private String mRemoteId;
    /**
     * A non-null room id means a room is joined; stopLive does nothing while it is null.
     */
    private String mRoomId;
    private String mStreamId;
    private boolean isPublishing;

    @Override
    public String getControllerName() {
        return "Controller_Zego";
    }

    @Override
    public void onCreate() {
        // The static field is assigned here so the capture device can reach the same preview
        // manager.
        mImePreviewDataManager = ImePreviewDataManager.getInstance(mEngineService);
        mMessageDispatcher = new MessageDispatcher(this);
        // The external capture factory must be registered before the SDK is initialised.
        mVideoCaptureFactory = new YmVideoCaptureFactory();
        ZegoExternalVideoCapture.setVideoCaptureFactory(mVideoCaptureFactory, CAPTURE_CHANNEL);
        mZegoLiveRoom = new ZegoLiveRoom();
        // initSDK's boolean only tells whether the request was accepted; the real result arrives
        // later as errorCode.
        boolean result = mZegoLiveRoom.initSDK(ZEGO_APP_ID, ZEGO_APP_SIGN, new IZegoInitSDKCompletionCallback() {
            @Override
            public void onInitSDK(int errorCode) {
                LogHelper.getInstance().d(TAG, "zego onInitSDK: " + errorCode);
                mSdkInited = errorCode == 0;
            }
        });
        LogHelper.getInstance().d(TAG, "zego initSDK: " + result);
    }

    @Override
    public List<String> getRegisterIntentActionList() {
        List<String> list = new ArrayList<>();
        list.add(ActionDefine.ACTION_SIGNALING_MESSAGE);
        list.add(ActionDefine.ACTION_SIGNALING_REGISTER_SUCCESS);
        list.add(ActionDefine.ACTION_IME_ACC_STATE);
        return list;
    }

    @Override
    public void handlerIntent(Intent intent) {
        // Only the three actions registered above reach this method; any other action falls
        // through the switch untouched.
        switch (intent.getAction()) {
            case ActionDefine.ACTION_SIGNALING_MESSAGE:
                Data data = (Data) intent.getSerializableExtra(KeyDefine.KEY_PARAMS);
                if (data != null) {
                    // Only the payload inside Data is dispatched; a missing extra is ignored.
                    mMessageDispatcher.call(data.data);
                }
                break;
            case ActionDefine.ACTION_SIGNALING_REGISTER_SUCCESS:
                onRegisterSuccess();
                break;
            case ActionDefine.ACTION_IME_ACC_STATE:
                Bundle bundle = intent.getBundleExtra(SpKeyConst.KEY_EXTRAS);
                // A missing bundle is ignored, but a bundle without "state" defaults to false and
                // stops the stream.
                if (bundle != null && !bundle.getBoolean("state", false)) {
                    LogHelper.getInstance().d(TAG, "acc off, stop live");
                    stopLive();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The session is ended before unInitSDK, because stopLive still calls into the room
        // object.
        stopLive();
        mZegoLiveRoom.unInitSDK();
        mSdkInited = false;
    }

    @Override
    public void setRemoteId(String remoteId) {
        mRemoteId = remoteId;
    }

    @Override
    public void onRegisterSuccess() {
        LogHelper.getInstance().d(TAG, "signaling register success, zego sdk inited: " + mSdkInited);
    }

    @Override
    public void onReveiverInitMessage(JSONObject message) {
        JSONObject data = message.optJSONObject("data");
        if (data == null) {
            // An empty object lets every optString default below apply.
            data = new JSONObject();
        }
        // Any cmd other than "stop" or "switchCam", as well as a missing one, falls to the default
        // branch and starts a stream.
        String cmd = data.optString("cmd", "start");
        LogHelper.getInstance().d(TAG, "rtc init message from " + mRemoteId + ", cmd " + cmd);
        switch (cmd) {
            case "stop":
                stopLive();
                reply("stopped");
                break;
            case "switchCam":
                // Without a capture device nothing is switched and the reply is "stopped".
                YmVideoCaptureDevice device = mVideoCaptureFactory.getYmVideoCaptureDevice();
                if (device != null) {
                    device.switchCam();
                }
                reply(device != null ? "publishing" : "stopped");
                break;
            default:
                String imei = DeviceInfoUtils.getIMEI(mEngineService);
                // For example, with no roomId or streamId given, both become the device IMEI.
                startLive(data.optString("roomId", imei), data.optString("streamId", imei));
                break;
        }
    }

    private void startLive(final String roomId, final String streamId) {
        // A repeat start for the same room and stream only re-sends "publishing"; a different room
        // or stream ends the current session first.
        if (isPublishing) {
            if (roomId.equals(mRoomId) && streamId.equals(mStreamId)) {
                reply("publishing");
                return;
            }
            stopLive();
        }
        String imei = DeviceInfoUtils.getIMEI(mEngineService);
        // The IMEI serves as both user id and user name.
        ZegoLiveRoom.setUser(imei, imei);
        // Login completes asynchronously; the callback decides publishing and sends the reply.
        boolean result = mZegoLiveRoom.loginRoom(roomId, ZegoConstants.RoomRole.Anchor, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList) {
                LogHelper.getInstance().d(TAG, "zego login room " + roomId + ": " + errorCode);
                // A failed login leaves the session fields untouched and replies "failed".
                if (errorCode != 0) {
                    reply("failed");
                    return;
                }
                // The ids are stored before publishing so the reply carries them.
                mRoomId = roomId;
                mStreamId = streamId;
                // The stream title passed here is the IMEI.
                isPublishing = mZegoLiveRoom.startPublishing(streamId, DeviceInfoUtils.getIMEI(mEngineService), ZegoConstants.PublishFlag.SingleAnchor);
                if (!isPublishing) {
                    // If publishing fails, the room is left and mRoomId is cleared, but mStreamId
                    // keeps the new value.
                    mZegoLiveRoom.logoutRoom();
                    mRoomId = null;
                }
                reply(isPublishing ? "publishing" : "failed");
            }
        });
        // false means the login was refused at once, so no callback is expected.
        if (!result) {
            LogHelper.getInstance().d(TAG, "zego login room refused: " + roomId);
            reply("failed");
        }
    }

    private void stopLive() {
        // Nothing is joined, so there is nothing to stop.
        if (mRoomId == null) {
            return;
        }
        // Publishing is stopped before the room is left, then all session fields are cleared.
        mZegoLiveRoom.stopPublishing();
        mZegoLiveRoom.logoutRoom();
        isPublishing = false;
        mRoomId = null;
        mStreamId = null;
    }

    private void reply(String state) {
        try {
            JSONObject data = new JSONObject();
            data.put("state", state);
            // With org.json, putting a null value removes the key, so roomId and streamId are left
            // out of the reply when no session is active.
            data.put("roomId", mRoomId);
            data.put("streamId", mStreamId);
            JSONObject sendMessage = new JSONObject();
            sendMessage.put("to", mRemoteId);
            sendMessage.put("from", DeviceInfoUtils.getIMEI(mEngineService));
            sendMessage.put("dataType", MessageDispatcher.MessageType.RTC_INIT.getType());
            sendMessage.put("data", data);
            LogHelper.getInstance().d(TAG, "zego reply :" + sendMessage.toString());

            Intent intent = new Intent();
            intent.setAction(ActionDefine.ACTION_SIGNALING_SEND_MESSAGE);
            // The id "message" tells the receiving controller how to send the data.
            intent.putExtra(KeyDefine.KEY_SIGNALING_SEND_MESSAGE_ID, "message");
            intent.putExtra(KeyDefine.KEY_PARAMS, new Data(sendMessage));
            sendIntentToOtherController(intent);
        } catch (Exception e) {
            // Any failure while building or sending the reply is only logged, and the peer gets no
            // answer.
            LogHelper.getInstance().d(TAG, "zego reply error : " + e.getMessage());
        }
    }
}
