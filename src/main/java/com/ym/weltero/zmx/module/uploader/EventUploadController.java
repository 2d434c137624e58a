/*
 * Receives broadcast intents about ignition (ACC) state, motion captures and parking-collision
 * captures, filters them by timing rules, and turns each accepted capture into an AccData record
 * queued on Uploader. handlerIntent dispatches on the action, and every accepted branch ends in
 * upload, which stamps the record with a shared sid, the device IMEI, BD09 coordinates and the
 * stored address. An ACC-off transition records offTime and requests a photo whose reply returns
 * as ACTION_GET_TAKE_PICTURE_DATA. offTime and lastAlarmTime then drop parking-collision captures
 * that arrive too soon, and when isNewCase is true, front and back camera videos of one event are
 * paired through mChecker.
 */
package com.ym.weltero.zmx.module.uploader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import cn.weltero.framework.components.gis.bean.CoordinateType;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.http.request.AuthRequest;
import com.ym.weltero.zmx.commons.util.DateUtil;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.module.location.LocationConversion;
import com.ym.weltero.zmx.module.uploader.data.model.AccData;
import com.ym.weltero.zmx.module.uploader.oss.OssRequest;
import com.ym.weltero.zmx.module.uploader.oss.UploadRequestTask;
import com.ym.weltero.zmx.module.uploader.oss.Uploader;
import com.ym.weltero.zmx.module.uploader.request.UploadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventUploadController extends AbstractController {

    private static final String TAG = "EventUploadController";
    /**
     * Last ACC state seen. Only a change of state triggers the off or on handling, so a repeated
     * broadcast with the same state does nothing.
     */
    private boolean accState;

    private List<String> actionList;
    /**
     * Time in ms of the last ACC-off transition. While it is 0 the three-minute check always
     * passes, because the difference is the whole current clock value.
     */
    private long offTime;
    /**
     * Set 20 s after an accepted parking-collision video (not photo). Both alarm branches drop
     * captures within DEFAULT_TIME_GAP of it, and onDestroy clears it to 0.
     */
    private long lastAlarmTime;

    // 与上次停车碰撞间隔在2分钟内不处理
    private static final long DEFAULT_TIME_GAP = 2 * 60 * 1000;

    // acc off 后3分钟内不处理
    private static final long MAX_TIME_GAP = 3 * 60 * 1000;

    private static final String IME_EXTERNAL_PIC_PATH = "/Pictures";
    private static final String PIC_SUFFIX = ".jpg";

    /**
     * Back-camera video paths keyed by event uuid. Back-camera move videos fill it, and the
     * delayed check in checkSameBackVideoExisted reads and removes each entry.
     */
    private final Map<String, String> mChecker = new HashMap<>();

    @Override
    public String getControllerName() {
        return "Controller_EventUpload";
    }

    @Override
    public void onCreate() {
        // ACC is assumed on at start, so the first off broadcast counts as a transition while a
        // first on broadcast is ignored.
        accState = true;
        getAuthToken();
        CollisionLevelConfigManager.getInstance().onCreate(GlobalApplication.getInstance().getApplicationContext());
    }

    private void getAuthToken() {
        AuthRequest.get().getToken();
    }

    @Override
    public List<String> getRegisterIntentActionList() {
        // actionList is built only here and handlerIntent reads it, so this must run before the
        // first intent is delivered.
        actionList = new ArrayList<>();
        actionList.add(ActionDefine.ACTION_IME_ACC_STATE);
        actionList.add(ActionDefine.ACTION_MOVE_TAKE_VIDEO);
        actionList.add(ActionDefine.ACTION_TAKE_ALARM_PIC);
        actionList.add(ActionDefine.ACTION_TAKE_ALARM_VIDEO);
        actionList.add(ActionDefine.ACTION_MOVE_TAKE_PIC);
        actionList.add(ActionDefine.ACTION_GET_TAKE_PICTURE_DATA);
        return actionList;
    }

    @Override
    public void handlerIntent(Intent intent) {
        if (null == intent || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        boolean isExist = actionList.contains(intent.getAction());
        if (!isExist) {
            return;
        }

        String action = intent.getAction();
        // All extras sit in a nested Bundle under KEY_EXTRAS rather than directly on the intent.
        Bundle bundle = intent.getBundleExtra(SpKeyConst.KEY_EXTRAS);

        if (ActionDefine.ACTION_IME_ACC_STATE.equals(action)) {
            if (bundle == null) {
                return;
            }
            boolean state = bundle.getBoolean("state", false);
            boolean isboot = bundle.getBoolean("isboot", false);
            // Each transition resets the upload retry count and passes the new state to
            // CollisionLevelConfigManager before the off/on handling.
            if (accState != state) {
                accState = state;
                OssRequest.get().resetRetryCount();
                LogHelper.getInstance().d("broadcastUploadTag", DateUtil.normal(System.currentTimeMillis()) + " accState: " + accState + " reboot :" + isboot);
                CollisionLevelConfigManager.getInstance().setAccState(state);
                if (!state) {
                    // offTime is recorded before the boot check, so even a boot-time ACC off
                    // starts the three-minute suppression window.
                    offTime = System.currentTimeMillis();
                    // 如果开启之初就是 acc off 状态不拍照
                    if (isboot) {
                        return;
                    }
                    sendTakePictureBroadcast();
                } else {
                    // On ACC on, the auth token is refreshed and the collision config
                    // reinitialised, the same steps onCreate takes.
                    getAuthToken();
                    CollisionLevelConfigManager.getInstance().onCreate(GlobalApplication.getInstance().getApplicationContext());
                }
            }
        } else if (ActionDefine.ACTION_MOVE_TAKE_VIDEO.equals(action)) {
            String uuid = bundle.getString("sid");
            String path = bundle.getString("path");
            // Event time in whole seconds. upload replaces it with the time encoded in the sid
            // when that parses.
            int actionTime = (int) (System.currentTimeMillis() / 1000);
            int level = bundle.getInt("level");
            int cameraId = bundle.getInt("cameraId");
            int fileType;
            // Because isNewCase as written returns false, this path always uses TYPE_VIDEO. The
            // front/back split would pair a front video with a back one through mChecker.
            if (isNewCase()) {
                if (cameraId == 0) {
                    fileType = UploadFile.TYPE_VIDEO_FRONT;
                    checkSameBackVideoExisted(uuid, actionTime);
                } else {
                    fileType = UploadFile.TYPE_VIDEO_BACK;
                    // A back video records its path, so the delayed check started by the matching
                    // front video sees it and queues no placeholder.
                    mChecker.put(uuid, path);
                }
            } else {
                fileType = UploadFile.TYPE_VIDEO;
            }
            // fileType is passed twice, once as the file type and once as the sequence number.
            upload(1, fileType, level, path, fileType, actionTime, uuid);
        } else if (ActionDefine.ACTION_TAKE_ALARM_PIC.equals(action)
                || ActionDefine.ACTION_TAKE_ALARM_VIDEO.equals(action)
                || ActionDefine.ACTION_MOVE_TAKE_PIC.equals(action)
                || ActionDefine.ACTION_GET_TAKE_PICTURE_DATA.equals(action)) {
            int errCode = bundle.getInt("errCode", 0);
            String[] paths = bundle.getStringArray("path");
            // A failed capture (non-zero errCode) or one with no paths is dropped. Only paths[0]
            // is used, except for alarm videos.
            if (null == paths || paths.length == 0 || errCode != 0) {
                return;
            }
            String sid = bundle.getString("sid");
            String errMsg = bundle.getString("errMsg");
            String path = paths[0];
            int actionTime = (int) (System.currentTimeMillis() / 1000);
            int level = bundle.getInt("level");
            if (ActionDefine.ACTION_TAKE_ALARM_PIC.equals(action)) {
                // within 3 minutes after acc off action
                if (System.currentTimeMillis() - offTime <= MAX_TIME_GAP) {
                    LogHelper.getInstance().i("broadcastUploadTag", "currentTime: " + DateUtil.normal(System.currentTimeMillis()) + " offTime: " + DateUtil.normal(offTime) + " acc off 3分钟内触发的停车碰撞拍照不做处理");
                    return;
                }
                // 与上次停车碰撞间隔2分钟内不处理
                if (System.currentTimeMillis() - lastAlarmTime <= DEFAULT_TIME_GAP) {
                    LogHelper.getInstance().i("broadcastUploadTag", "currentTime: " + DateUtil.normal(System.currentTimeMillis()) + " lastAlarmTime: " + DateUtil.normal(lastAlarmTime) + " 与上次停车碰撞时间比较在5分钟内，拍照不做处理");
                    return;
                }
                // Asks the sensor-gathering code to record data for this alarm (status 1) before
                // the photo is queued.
                startGatherSensorData(1, intent);

                // Event type 2 marks parking-collision uploads. Unlike the video branch,
                // lastAlarmTime is not updated here, so photos never start the two-minute gap.
                upload(2, UploadFile.TYPE_PHOTO, level, path, 1, actionTime, sid);
            } else if (ActionDefine.ACTION_TAKE_ALARM_VIDEO.equals(action)) {
                // within 3 minutes after acc off action
                if (System.currentTimeMillis() - offTime <= MAX_TIME_GAP) {
                    LogHelper.getInstance().i("broadcastUploadTag", "currentTime: " + DateUtil.normal(System.currentTimeMillis()) + " offTime: " + DateUtil.normal(offTime) + "acc off 3分钟内触发的停车碰撞视频不做处理");
                    return;
                }
                if (System.currentTimeMillis() - lastAlarmTime <= DEFAULT_TIME_GAP) {
                    LogHelper.getInstance().i("broadcastUploadTag", "currentTime: " + DateUtil.normal(System.currentTimeMillis()) + " lastAlarmTime: " + DateUtil.normal(lastAlarmTime) + "与上次停车碰撞时间比较在5分钟内，视频不做处理");
                    return;
                }
                int fileType;
                // A single path keeps TYPE_VIDEO. In the new case, two or more paths split into
                // front and back uploads.
                if (paths.length == 1 && isNewCase()) {
                    fileType = UploadFile.TYPE_VIDEO;
                } else if (isNewCase()) {
                    fileType = UploadFile.TYPE_VIDEO_FRONT;
                } else {
                    fileType = UploadFile.TYPE_VIDEO;
                }

                upload(2, fileType, level, path, fileType, actionTime, sid);
                if (isNewCase()) {
                    if (paths.length >= 2) {
                        path = paths[1];
                        fileType = UploadFile.TYPE_VIDEO_BACK;
                        upload(2, fileType, level, path, fileType, actionTime, sid);
                    } else {
                        fileType = UploadFile.TYPE_VIDEO_BACK;
                        upload(2, fileType, level, null, fileType, actionTime, sid);
                    }
                }

                // Because of the 20 s delay, an alarm at t=0 lets further captures through until
                // t=20 s, then blocks them until t=140 s (20 s plus the two-minute gap).
                ThreadManager.postDelayed(ThreadManager.THREAD_UI, () -> {
                    lastAlarmTime = System.currentTimeMillis();
                }, 20 * 1000);
            } else if (ActionDefine.ACTION_MOVE_TAKE_PIC.equals(action)) {
                startGatherSensorData(4, intent);

                // Motion photos use event type 1 and sensor status 4.
                upload(1, UploadFile.TYPE_PHOTO, level, path, 1, actionTime, sid);
            } else if (ActionDefine.ACTION_GET_TAKE_PICTURE_DATA.equals(action)) {
                // This is the reply to the ACC-off photo from sendTakePictureBroadcast. It is
                // uploaded as event type 3, with no timing filter and no sensor data.
                upload(3, UploadFile.TYPE_PHOTO, level, path, 1, actionTime, sid);
            }
        }
    }

    @Override
    public void onDestroy() {
        CollisionLevelConfigManager.getInstance().unregisterContentObserver(GlobalApplication.getInstance().getApplicationContext());
        AntiCollisionHelper.getInstance().onDestroy();
        // offTime is not reset here, so the window from the last ACC off still applies afterwards.
        accState = false;
        lastAlarmTime = 0L;
    }

    private void startGatherSensorData(int type, Intent intent) {
        // The incoming intent is reused: it gains the sensor status and its action is retargeted
        // to ACTION_GATHER_SENSOR before it is handed to other controllers.
        intent.putExtra(SpKeyConst.KEY_SENSOR_STATUS, type);
        intent.setAction(ActionDefine.ACTION_GATHER_SENSOR);
        // to OtherController
        sendIntentToOtherController(intent);
    }

    private void sendTakePictureBroadcast() {
        // Builds the path <external storage>/Pictures/<current ms>.jpg, creating the folder if
        // needed. The action extra names ACTION_GET_TAKE_PICTURE_DATA, so the captured result
        // comes back through handlerIntent.
        String backupPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File destDir = new File(backupPath + IME_EXTERNAL_PIC_PATH);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        String realImePicPath = destDir.getAbsolutePath();
        String fileName = realImePicPath + File.separator + System.currentTimeMillis() + PIC_SUFFIX;
        String[] params = new String[]{"720P", fileName, "100"};
        Intent intent = new Intent();
        intent.setAction(ActionDefine.ACTION_TAKE_PICTURE);
        intent.putExtra("param", params);
        intent.putExtra("action", ActionDefine.ACTION_GET_TAKE_PICTURE_DATA);
        GlobalApplication.getInstance().sendBroadcast(intent);
    }

    private void checkSameBackVideoExisted(String uuid, int actionTime) {
        // Waits 6 s for the back camera's video with the same uuid. If none was recorded, a
        // back-video upload with a null path and level 1 is queued. The entry is removed either
        // way, so the map does not keep it.
        ThreadManager.postDelayed(ThreadManager.THREAD_UI, () -> {
            String path = mChecker.get(uuid);
            if (TextUtils.isEmpty(path)) {
                int fileType = UploadFile.TYPE_VIDEO_BACK;
                upload(1, fileType, 1, null, fileType, actionTime, uuid);
            }
            mChecker.remove(uuid);
        }, 6 * 1000);
    }

    /**
     * synchronized because it is called both from handlerIntent and from runnables posted to
     * ThreadManager.THREAD_UI.
     */
    private synchronized void upload(int eventType, @UploadFile.Type int fileType, int level, String filePath, int sequence, int actionTime, String uuid) {
        AccData accData = new AccData();
        accData.setEventId(eventType);
        accData.setFilePath(filePath);
        accData.setSequence(sequence);
        // The time encoded in the uuid is preferred so that every file of one event shares it. For
        // example, uuid 12345678 gives 12345 s and sid 12345000, while an empty or non-numeric
        // uuid falls back to actionTime.
        accData.setActionTime(getEventTime(uuid) > 0 ? getEventTime(uuid) : actionTime);
        accData.setSid(accData.getActionTime() * 1000L + "");// 保持 sid 统一
        accData.setLevel(level);
        accData.setUid(DeviceInfoUtils.getIMEI(GlobalApplication.getInstance()));
        accData.setFileType(fileType);
        //设置经纬度
        accData.setLatitude(String.valueOf(LocationConversion.getConversionLocation(CoordinateType.BD09).getLat()));
        accData.setLongitude(String.valueOf(LocationConversion.getConversionLocation(CoordinateType.BD09).getLng()));
        accData.setAddress(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_ADDRESS));
        // The record is queued before logging. Speed, location type and accuracy are read only for
        // the log line.
        Uploader.get().addTask(new UploadRequestTask(accData));
        LogHelper.getInstance().d("broadcastUploadTag",
                accData.toString()
                        + " speed: " + SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_SPEED)
                        + " locationType: " + SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_LOCATION_TYPE)
                        + " accuracy: " + SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_ACCURACY)
                        + " accState: " + accState);
    }

    // sid --> actionTime
    private int getEventTime(String uuid) {
        // Divides a millisecond sid by 1000 into seconds. It returns 0 for an empty or unparsable
        // uuid, which upload treats as absent.
        int eventTime = 0;
        if (TextUtils.isEmpty(uuid)) {
            return eventTime;
        }
        try {
            eventTime = (int) (Long.parseLong(uuid) / 1000);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return eventTime;
    }

    /**
     * @return whether the device model is P8000PLUS
     */
    private boolean isNewCase() {
        // The model is a fixed string, so the comparison returns false and every caller takes its
        // non-split branch.
        String deviceModel = "P8000";
        return deviceModel.equalsIgnoreCase("P8000PLUS");
    }

}
