/*
 * Gathers device state (SIM, signal, ACC, SD card, GPS, OBD, rear camera and several stored
 * settings) and reports it in two ways. It uploads a status record to the server once at creation
 * and again on heartbeat broadcasts, but only after 10 minutes with ACC on or 120 minutes with ACC
 * off. It also answers signaling messages of dataType 7 by building a dataType 8 reply and handing
 * it to another controller for sending. OBD and ACC states come from broadcasts, are cached in
 * fields and are read later on worker threads. onCreate must run before any signaling intent
 * arrives, because it creates the handler that the replies are posted to.
 */
package com.ym.weltero.zmx.module.deviceInfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.Data;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.KeyDefine;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.WakeLockManager;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.api.ApiMain;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;
import com.ym.weltero.zmx.commons.util.StorageUtils;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.module.db.DBKeys;
import com.ym.weltero.zmx.module.db.DbContentResolverHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 设备信息状态监控
 */

public class DeviceInfoTraceController extends AbstractController {
    /**
     * True only after an OBD broadcast with arg0 equal to 1; stays false until the first broadcast
     * arrives.
     */
    private boolean mObdState = false;
    /**
     * Set from the ACC broadcast; while false, the upload reports 2 for both GPS and OBD instead
     * of their real state.
     */
    private boolean mAccState = false;
    /**
     * Start time of the most recent upload; heartbeats compare the current time against it to
     * throttle uploads.
     */
    private long mAccumulativeTime = 0;

    /**
     * Serialises replies to signaling requests; server uploads run on ThreadManager instead.
     */
    private HandlerThread mBackHandlerThread;
    private Handler mBackHandler;

    @Override
    public String getControllerName() {
        return "Controller_Device_info_trace";
    }

    @Override
    public void onCreate() {
        mBackHandlerThread = new HandlerThread("DeviceInfoTraceController-thread");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        mBackHandlerThread.start();
        mBackHandler = new Handler(mBackHandlerThread.getLooper());

        traceDeviceInfoToService();
        // Stamped right after the first upload is started, so the next heartbeat upload waits a
        // full interval.
        mAccumulativeTime = System.currentTimeMillis();
    }

    @Override
    public List<String> getRegisterIntentActionList() {
        // These four actions are the only ones routed to handlerIntent.
        List<String> actionList = new ArrayList<>();
        actionList.add(ActionDefine.ACTION_SIGNALING_MESSAGE);
        actionList.add(ActionDefine.ACTION_DEVICE_INFO_OBD_STATE);
        actionList.add(ActionDefine.ACTION_IME_ACC_STATE);
        actionList.add(ActionDefine.ACTION_AIMI_HEART_BEAT);
        return actionList;
    }

    @Override
    public void handlerIntent(Intent intent) {
        switch (intent.getAction()) {

            case ActionDefine.ACTION_DEVICE_INFO_OBD_STATE:
                Data data = (Data) intent.getSerializableExtra(KeyDefine.KEY_PARAMS);
                LogHelper.getInstance().d("deviceCheckTag", "DeviceInfoTraceController obd state change : " + data.arg0);
                // Any arg0 other than 1 counts as disconnected.
                mObdState = (data.arg0 == 1);
                break;

            case ActionDefine.ACTION_SIGNALING_MESSAGE:
                Object messageData = intent.getSerializableExtra(KeyDefine.KEY_PARAMS);
                if (messageData != null) {
                    // Payloads that are not Data are dropped; the Data's data field carries the
                    // arguments passed on.
                    if (!(messageData instanceof Data)) {
                        return;
                    }
                    handlerDeviceCheckRequest(((Data) messageData).data);
                }
                break;

            case ActionDefine.ACTION_IME_ACC_STATE:
                final Bundle bundle = intent.getBundleExtra(SpKeyConst.KEY_EXTRAS);
                // A missing bundle leaves the previous ACC state in place.
                if (bundle == null) return;
                mAccState = bundle.getBoolean("state", false);
                break;
            case ActionDefine.ACTION_AIMI_HEART_BEAT:
                // The interval uses DeviceInfoUtils.getAccState rather than the cached mAccState.
                // With ACC on, a heartbeat 5 minutes after the last upload gives 300000 < 600000
                // and returns without uploading.
                final long timeInterval = DeviceInfoUtils.getAccState(mEngineService) ? 10 * 60 * 1000 : 120 * 60 * 1000;
                if (System.currentTimeMillis() - mAccumulativeTime < timeInterval) return;
                // Reset before the upload runs, so a failed upload still waits a full interval
                // before the next try.
                mAccumulativeTime = System.currentTimeMillis();
                traceDeviceInfoToService();
                break;
        }

    }

    private void handlerDeviceCheckRequest(final Object... args) {
        if (args == null || args.length <= 0) return;

        // An exception delivered as the payload is logged and nothing is sent.
        if (args[0] instanceof Exception) {
            LogHelper.getInstance().d("deviceCheckTag", ((Exception) args[0]).getMessage());
            ((Exception) args[0]).printStackTrace();
            return;
        }

        try {
            if (args[0] instanceof JSONObject) {
                JSONObject message = (JSONObject) args[0];
                // A message with no dataType defaults to 7 and is treated as a device-check
                // request; any other type is ignored.
                int dataType = message.optInt("dataType", 7);
                if (dataType != 7) {
                    return;
                }

                // The reply is addressed to the sender, so a request with no from is dropped.
                if (TextUtils.isEmpty(message.optString("from")))
                    return;
                LogHelper.getInstance().d("deviceCheckTag", "handlerDeviceCheckRequest Origin Message String : " + message.toString());
                final String from = message.optString("from");
                // Device state is read on the handler thread, one request at a time in arrival
                // order, so the caller's thread is not blocked.
                mBackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        traceDeviceInfoAndSend(from);
                    }
                });

            } else if (args[0] instanceof String) {
                String text = (String) args[0];
                LogHelper.getInstance().d("deviceCheckTag", "message:" + text);
            } else {
                LogHelper.getInstance().d("deviceCheckTag", "error message type!!");
            }
        } catch (Exception e) {
            LogHelper.getInstance().d("deviceCheckTag", "handler message error!!");
            e.printStackTrace();
        }
    }

    /**
     * toImei is the requester's from field; the reply swaps the addresses, sending to the
     * requester from this device's IMEI with dataType 8.
     */
    private void traceDeviceInfoAndSend(String toImei) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Unlike the server upload, these are raw values: signal is the plain dBm figure, and
            // GPS and OBD are reported without the ACC-off code 2.
            jsonObject.put("simState", DeviceInfoUtils.ishasSimCard(mEngineService) ? 1 : 0);
            jsonObject.put("gsmDbm", DeviceInfoUtils.getMobileDbm(mEngineService));
            jsonObject.put("accState", DeviceInfoUtils.getAccState(mEngineService) ? 1 : 0);
            jsonObject.put("sdState", StorageUtils.isSDMounted(mEngineService) ? 1 : 0);
            jsonObject.put("gpsState", DeviceInfoUtils.isGPSOpen(mEngineService) ? 1 : 0);
            jsonObject.put("obdState", mObdState ? 1 : 0);
            jsonObject.put("backCamState", DeviceInfoUtils.getAHDCameraConnected(mEngineService) ? 1 : 0);

            JSONObject sendMessage = new JSONObject();
            sendMessage.put("to", toImei);
            sendMessage.put("from", DeviceInfoUtils.getIMEI(mEngineService));
            sendMessage.put("dataType", 8);
            sendMessage.put("data", jsonObject);
            LogHelper.getInstance().d("deviceCheckTag", "sendMessage :" + sendMessage.toString());

            Intent intent = new Intent();
            intent.setAction(ActionDefine.ACTION_SIGNALING_SEND_MESSAGE);
            intent.putExtra(KeyDefine.KEY_SIGNALING_SEND_MESSAGE_ID, "message");
            intent.putExtra(KeyDefine.KEY_PARAMS, new Data(sendMessage));
            // The message itself is sent by whichever controller handles
            // ACTION_SIGNALING_SEND_MESSAGE.
            sendIntentToOtherController(intent);
        } catch (Exception e) {
            LogHelper.getInstance().d("deviceCheckTag", "traceDeviceInfoAndSend error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void traceDeviceInfoToService() {
        // Acquired before the work is handed off and released in the finally block, so the device
        // stays awake for the whole upload, including uploads that fail.
        WakeLockManager.getInstance().acquire();
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    //SIM卡状态
                    jsonObject.put("simStatus", DeviceInfoUtils.ishasSimCard(mEngineService) ? 1 : 0);
                    int mobileDbm = DeviceInfoUtils.getMobileDbm(mEngineService);

                    //GSM模块信号
                    int gsmStatus;
                    // Signal is bucketed into three levels: -100 dBm gives 0, -90 gives 1 and -80
                    // gives 2.
                    if (mobileDbm <= -97) {
                        gsmStatus = 0;
                    } else if (-97 < mobileDbm && mobileDbm <= -85) {
                        gsmStatus = 1;
                    } else {
                        gsmStatus = 2;
                    }
                    jsonObject.put("imei", DeviceInfoUtils.getIMEI(mEngineService));
                    jsonObject.put("deviceModel", "P8000");
                    jsonObject.put("gsmStatus", gsmStatus);
                    jsonObject.put("accStatus", DeviceInfoUtils.getAccState(mEngineService) ? 1 : 0);
                    jsonObject.put("sdCardStatus", StorageUtils.isSDMounted(mEngineService) ? 1 : 0);
                    jsonObject.put("gpsStatus", getGpsStatus());
                    jsonObject.put("vehicleDataLineStatus", getObdStatus());
                    jsonObject.put("rearCameraStatus", DeviceInfoUtils.getAHDCameraConnected(mEngineService) ? 1 : 0);

                    //行车震动开关"rg_gravity_close" 1 表示处于关闭状态，上传时把1转为0，其他值转为1
                    int drivingVibrationSwitch = DbContentResolverHelper.getInstance().getDbValue(mEngineService, DBKeys.KEY_RG_GRAVITY, 1);
                    drivingVibrationSwitch = (drivingVibrationSwitch == 1) ? 0 : 1;
                    jsonObject.put("drivingVibrationSwitch", drivingVibrationSwitch);

                    //行车触发震动级别
                    jsonObject.put("drivingVibrationLevel", getDrivingCollisionLevel());

                    //驻车触发震动开关
                    jsonObject.put("parkingVibrationSwitch", DbContentResolverHelper.getInstance().getDbValue(mEngineService, DBKeys.KEY_GUARD_IS_OPEN, 0));

                    //驻车触发震动级别
                    jsonObject.put("parkingVibrationLevel", getParkingVibrationLevel());

                    //用户设置系统音量
                    jsonObject.put("systemVoice", DeviceInfoUtils.getStreamMusicVolume(mEngineService) <= 0 ? 0 : 1);

                    //行车模式
                    jsonObject.put("drivingMode", DbContentResolverHelper.getInstance().getDbValue(mEngineService, DBKeys.KEY_DRIVING_MODE_OPEN, 0));
                    //视频开关
                    jsonObject.put("videoSwitch", DeviceInfoUtils.getVideoRecordStatus(mEngineService));
                    //录音开关
                    jsonObject.put("voiceRecordSwitch", DbContentResolverHelper.getInstance().getDbValue(mEngineService, DBKeys.KEY_AUDIO_RECORD_IS_OPEN, 0));
                    //ADAS语音开关
                    jsonObject.put("adasVoiceSwitch", DbContentResolverHelper.getInstance().getDbValue(mEngineService, DBKeys.KEY_ADAS_VOICE_IS_OPEN, 0));

                    String data = jsonObject.toString();
                    LogHelper.getInstance().d("deviceCheckTag", "traceDeviceInfoToService data : " + data);
                    Call<BaseResponse> call = RestApi.getInstance().create(ApiMain.class).traceDeviceInfoToService(data, InterfaceParameters.TRANS_PARAM_V);
                    // A synchronous call, so this worker thread blocks until the server answers;
                    // there is no retry, and the next attempt comes with a later heartbeat.
                    Response<BaseResponse> response = call.execute();

                    // Counts as success only when the HTTP status is a success and the response
                    // body also reports success.
                    if (response.isSuccessful() && response.body().isSuccess()) {
                        LogHelper.getInstance().d("deviceCheckTag", "traceDeviceInfoToService success! ");
                    } else {
                        LogHelper.getInstance().d("deviceCheckTag", "traceDeviceInfoToService send data error !" + "http code is : " + response.code());
                    }

                } catch (Exception e) {
                    LogHelper.getInstance().d("deviceCheckTag", "traceDeviceInfoToService error : " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    WakeLockManager.getInstance().release();
                }
            }
        });
    }

    /**
     * GPS状态
     */
    private int getGpsStatus() {
        // 2 marks ACC off whatever the GPS state; because mAccState starts false, uploads made
        // before the first ACC broadcast (including the one from onCreate) report 2.
        if (!mAccState) {
            return 2;
        }
        return DeviceInfoUtils.isGPSOpen(mEngineService) ? 1 : 0;
    }

    /**
     * OBD在ACC ON 时正常： 1表示正常连接，0表示异常  ； 默认值赋2 表示ACC off
     */
    private int getObdStatus() {
        // Same ACC-off rule as the GPS status: 2 while ACC is off, otherwise 1 or 0 from the last
        // OBD broadcast.
        if (!mAccState) {
            return 2;
        }
        return mObdState ? 1 : 0;
    }

    /**
     * 驻车震动级别 1 :灵敏（10） 2： 中等（3） 3：不灵敏（0）
     */
    private int getParkingVibrationLevel() {
        // Converts a stored sensitivity into an upload level: stored 3 gives 2, and a missing row
        // defaults to 0, which gives 3. Any value outside 10, 3 and 0, such as 5, gives -1.
        int sensitivity = DbContentResolverHelper.getInstance().getDbValue(mEngineService, DBKeys.KEY_GUARD_SENSITIVITY_SETTING, 0);
        switch (sensitivity) {
            case 10:
                return 1;
            case 3:
                return 2;
            case 0:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * 行车震动级别
     */
    private int getDrivingCollisionLevel() {
        // A missing row defaults to -1; only stored 3 or 6 map to a level, and every other value
        // also gives -1.
        int level = DbContentResolverHelper.getInstance().getDbValue(mEngineService, DBKeys.KEY_DRIVING_COLLISION_LEVEL, -1);
        switch (level) {
            case 3:
                //中等
                return 0;
            case 6:
                //灵敏
                return 1;
            default:
                return -1;
        }
    }


    @Override
    public void onDestroy() {
        // Quitting discards replies still queued. mBackHandler keeps pointing at the stopped
        // looper, so later posts to it do not run. Uploads already handed to ThreadManager are not
        // stopped here.
        mBackHandlerThread.quit();
        mBackHandlerThread = null;
    }
}
