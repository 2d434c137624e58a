/*
 * Decides when to pop up one server-configured message and when to speak a driving greeting,
 * reacting to ACC, speed and connectivity broadcasts and to a content observer that watches media
 * stream status. On ACC on, a worker thread fetches the message list for the configured event
 * types and turns each JSON item into one of three data classes by viewType. It publishes the list
 * and then posts triggerAccOnEvent to the UI thread. The trigger methods (ACC on, entering media
 * stream, starting or stopping the car) only look at the first list entry and match its showMoment
 * against the current event. A match goes to verifyMessage, which checks the validity window and
 * the once-a-day rule, shows the message and broadcasts the unread count. The greeting request
 * runs on its own and is retried when the network returns if it was skipped at boot for lack of
 * network.
 */
package com.ym.weltero.zmx.module.msgcenter;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.BroadcastSender;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.api.ApiMsgCenter;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;
import com.ym.weltero.zmx.commons.http.httprespone.DrivingGreetingRespone;
import com.ym.weltero.zmx.commons.http.params.HttpRequestParameters;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.module.db.DBKeys;
import com.ym.weltero.zmx.module.db.DbContentResolverHelper;
import com.ym.weltero.zmx.module.msgcenter.data.AbstractModuleData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleOneData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleThreeData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleTwoData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class MsgController extends AbstractController {

    /**
     * Values matched against each message's showMoment in the trigger methods: 1 and 2 are checked
     * when the car starts moving, 5 and 6 when it stops.
     */
    public static final int MOMENT_ACC_ON_SPEED_ON = 1;// 速度上升
    public static final int MOMENT_ACC_ON_SPEED_ON_MEDIA_ON = 2;// 速度上升，且处于媒体流状态

    /**
     * 3 is checked by triggerAccOnEvent while ACC is on; 4 is checked by triggerAccOnEvent and
     * triggerMediaStreamEvent when media stream status is set.
     */
    public static final int MOMENT_ACC_ON = 3;// ACC打开
    public static final int MOMENT_ACC_ON_MEDIA_ON = 4;// 进入媒体流状态

    public static final int MOMENT_ACC_ON_SPEED_OFF = 5;// 停车
    public static final int MOMENT_ACC_ON_SPEED_OFF_MEDIA_ON = 6;// 停车，且处于媒体流状态


    /**
     * Observed with notifyForDescendants set to true, so any change under this URI makes the
     * observer re-read the media stream status.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ime.system.setttings.util/system_settings_tab");

    /**
     * Replaced, never changed in place: the refresh worker builds a new list and publishes it
     * whole, while the trigger methods read it on the main thread.
     */
    private volatile List<AbstractModuleData> mModuleDataList = new ArrayList<>();

    /**
     * Kept so onDestroy can unregister the same instance; it stays null until onCreate runs.
     */
    private ContentObserver mMediaStatusObserver;

    /**
     * Last media stream status seen by the observer. It is written on a worker thread and read by
     * the trigger methods, hence volatile.
     */
    private volatile boolean isInStreamMediaStatus = false;

    private String mLastShowMessageId = "";

    //当前的车速
    private float mCurrentSpeed = 0.0f;

    //开机时没有网络，需要在网络恢复时重新获取开车语音问候语的标记
    private volatile boolean needRequestDrivingGreetingAgain = false;

    @Override
    public String getControllerName() {
        return "MsgController";
    }

    /**
     * Each action here has a matching case in handlerIntent; the connectivity action is matched by
     * its literal string in both places.
     */
    @Override
    public List<String> getRegisterIntentActionList() {
        List<String> actionList = new ArrayList<>();
        actionList.add(ActionDefine.ACTION_IME_ACC_STATE);
        actionList.add(ActionDefine.ACTION_SPEED_CHANGE);
        actionList.add("android.net.conn.CONNECTIVITY_CHANGE");
        return actionList;
    }

    @Override
    public void handlerIntent(Intent intent) {
        switch (intent.getAction()) {
            case ActionDefine.ACTION_IME_ACC_STATE:
                // ACC state is re-read from the device rather than taken from the intent. On ACC
                // off, the speed baseline goes back to zero so the next non-zero speed counts as a
                // start, and any open popup is dismissed.
                boolean accState = DeviceInfoUtils.getAccState(mEngineService);
                if (!accState) {
                    mCurrentSpeed = 0.0f;
                    //accOff 关闭浮窗
                    FloatingBoxManager.getInstance().dismissCurrentPopupView();
                    return;
                }
                //ACC打开的时候，需要进行更新消息列表
                Bundle extras = intent.getBundleExtra(SpKeyConst.KEY_EXTRAS);
                // A missing extras bundle reads as a non-boot event, which turns off the
                // wait-for-network path in requestDrivingGreeting.
                boolean isboot = extras != null && extras.getBoolean("isboot", false);
                //重新刷新，需要判断是不是跨天了
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                // Day of month, 1 to 31, compared with the stored day. For example, stored 14 and
                // today 15 clears the stored once-a-day id, so a frequency-2 message can show
                // again.
                int day = c.get(Calendar.DATE);
                if (SharePreferenceUtil.getInstance().getInt(SpKeyConst.KEY_LAST_MESSAGE_SHOW_DAY) != day) {
                    //不是同一天，则清空之前缓存的那条数据
                    SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_LAST_MESSAGE_SHOW_DAY, day);
                    SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_LAST_MESSAGE_ID, "");
                    LogHelper.getInstance().d("popupMsg", "第二天了，清除之前记录的展示一次的消息的id");
                }

                LogHelper.getInstance().d("popupMsg", "acc on开始刷新消息列表");
                // Both calls hand their work to worker threads, so this returns at once; the popup
                // decision happens later, once the list has arrived.
                getAllMessageList();
                requestDrivingGreeting(isboot);
                break;
            case ActionDefine.ACTION_SPEED_CHANGE:
                //车速有变化
                boolean accOn = DeviceInfoUtils.getAccState(mEngineService);
                if (!accOn) {
                    LogHelper.getInstance().d("popupMsg", "速度变化，但是acc off，不处理");
                    return;
                }
                // A missing speed extra reads as 0, so it is treated the same as the car stopping.
                float speed = intent.getFloatExtra("speed", 0.0f);
                //开始启动车辆
                if (mCurrentSpeed == 0.0f && speed > 0.0f) {
                    // A start below 2.0 returns before the baseline is updated. For example, 0 to
                    // 1.5 is ignored and the baseline stays 0, so a following 3.0 still counts as
                    // a start.
                    if (speed < 2.0f) {
                        return;
                    }

                    LogHelper.getInstance().d("popupMsg", "开始启动车辆，当前车速：" + mCurrentSpeed + " ,最新车速：" + speed);
                    triggerSpeedChangeEvent(true);
                } else if (mCurrentSpeed > 0.0f && speed == 0.0f) {
                    // A stop needs a previous speed above zero and a new speed of exactly 0.
                    // Changes such as 3.0 to 5.0 fire nothing and only update the baseline.
                    LogHelper.getInstance().d("popupMsg", "开始停车，当前车速：" + mCurrentSpeed + " ,最新车速：" + speed);
                    triggerSpeedChangeEvent(false);
                }
                //重置车速
                mCurrentSpeed = speed;
                break;
            case "android.net.conn.CONNECTIVITY_CHANGE":
                // Only runs when a boot request found no network. The flag is cleared first and
                // the retry passes false, so a retry without network goes ahead to the request
                // instead of setting the flag again.
                if (DeviceInfoUtils.isNetworkAvailable(mEngineService) && needRequestDrivingGreetingAgain) {
                    needRequestDrivingGreetingAgain = false;
                    LogHelper.getInstance().d("popupMsg", "网络恢复了，开始重新请求开车问候语");
                    requestDrivingGreeting(false);
                }
                break;
        }
    }

    @Override
    public void onCreate() {
        // Both managers are set up here; the ACC-off branch in handlerIntent and verifyMessage use
        // them later.
        FloatingBoxManager.getInstance().init(mEngineService);
        MessageHandler.getInstance().init(mEngineService);
        // onChange arrives on the main looper, moves to a worker thread to query the status, and
        // only moves back to the UI thread to fire the trigger.
        mEngineService.getContentResolver().registerContentObserver(CONTENT_URI, true, mMediaStatusObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                ThreadManager.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Only a false-to-true change fires triggerMediaStreamEvent;
                                // repeated true readings and true-to-false changes only update the
                                // stored flag. The field starts as false, so the first true
                                // reading fires.
                                boolean nowMediaStatus = DeviceInfoUtils.isInStreamMediaStatus(mEngineService);
                                //约定：之前不是某一个状态，后来变成这个状态了才行
                                if (nowMediaStatus != isInStreamMediaStatus && nowMediaStatus) {
                                    //状态发生了变化
                                    ThreadManager.post(ThreadManager.THREAD_UI, new Runnable() {
                                        @Override
                                        public void run() {
                                            triggerMediaStreamEvent();
                                        }
                                    });

                                }
                                // Stored after the comparison, so the next change is compared
                                // against this reading.
                                isInStreamMediaStatus = nowMediaStatus;
                                LogHelper.getInstance().d("popupMsg", "status change, isInStreamMediaStatus:" + isInStreamMediaStatus);
                            }
                        });
            }
        });
    }

    /**
     * 获取配置的事件类型，然后去服务器请求数据
     */
    public void getAllMessageList() {
        ThreadManager.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Event types come as a comma-separated string, and one trailing comma
                            // is trimmed: for example, "1,3," becomes "1,3".
                            String requeCode = DbContentResolverHelper.getInstance().getMsgCenterEventTypes(mEngineService);
                            if (requeCode.endsWith(",")) {
                                requeCode = requeCode.substring(0, requeCode.length() - 1);
                            }
                            //发送请求前，需要清空一次数据源
                            mModuleDataList = new ArrayList<>();
                            // The list is built locally and published only at the end. Because the
                            // field was just replaced with an empty list, triggers during the
                            // request, or after any early return or exception, find no message.
                            List<AbstractModuleData> moduleDataList = new ArrayList<>();

                            LogHelper.getInstance().d("popupMsg", "需要请求的事件类型为：" + requeCode);
                            // Runs synchronously on this worker thread. The parameters combine the
                            // list constant, the IMEI and the event types.
                            Response<BaseResponse> response = RestApi.getInstance()
                                    .create(ApiMsgCenter.class)
                                    .getAllMessageList(new HttpRequestParameters(ApiMsgCenter.PARAMS_ALL_MESSAGE_LIST,
                                            DeviceInfoUtils.getIMEI(mEngineService), requeCode).toString(), InterfaceParameters.TRANS_PARAM_V).execute();
                            // A failed response, a null body or an empty result string ends the
                            // refresh and leaves the list empty.
                            if (response.isSuccessful() && response.body() != null) {
                                if (TextUtils.isEmpty(response.body().getResult())) {
                                    LogHelper.getInstance().d("popupMsg", "刷新失败");
                                    return;
                                }
                                BaseResponse listResponse = response.body();

                                LogHelper.getInstance().d("popupMsg", "服务器返回的：" + listResponse.getResult());

                                // The result field holds a JSON array as a string; a parse failure
                                // throws into the catch below.
                                JSONArray arr = new JSONArray(listResponse.getResult());
                                if (arr.length() <= 0) {
                                    //不处理
                                    return;
                                }
                                // The server's order is kept, and the trigger methods only ever
                                // examine index 0. Null entries are skipped. A viewType other than
                                // 1, 2 or 3, including the optInt default of 0 when the key is
                                // absent, is dropped.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject item = arr.optJSONObject(i);
                                    if (item == null) {
                                        continue;
                                    }
                                    //展示形式，1、2、3分别对应三种数据模块
                                    int viewType = item.optInt("viewType");
                                    //配置的id
                                    String configId = item.optString("configId");
                                    //需要展示的展示点
                                    int showMoment = item.optInt("showMoment");
                                    //消息生效时间
                                    long startTime = item.optLong("startTime");
                                    //消息生效结束时间
                                    long endTime = item.optLong("endTime");
                                    //终端标识
                                    String terminalId = item.optString("terminalId");
                                    //消息优先级
                                    int priority = item.optInt("priority");
                                    //消息内容
                                    String content = item.getString("content");
                                    //展示频率(2:每天一次)
                                    int frequency = item.optInt("frequency");
                                    //是否已读
                                    int read = item.optInt("read");
                                    //消息状态
                                    int showStatus = item.optInt("showStatus");
                                    //事件类型
                                    int eventCode = item.optInt("eventCode");
                                    // The shared fields are copied into every type, then the
                                    // type-specific fields from detail. Without detail, those stay
                                    // at their defaults. content is read with getString, so an
                                    // item lacking it throws, and the catch abandons the whole
                                    // refresh.
                                    if (viewType == 1) {
                                        ModuleOneData oneData = new ModuleOneData();
                                        oneData.configId = configId;
                                        oneData.viewType = viewType;
                                        oneData.showMoment = showMoment;
                                        oneData.startTime = startTime;
                                        oneData.endTime = endTime;
                                        oneData.terminalId = terminalId;
                                        oneData.priority = priority;
                                        oneData.content = content;
                                        oneData.frequency = frequency;
                                        oneData.read = read;
                                        oneData.showStatus = showStatus;
                                        oneData.eventCode = eventCode;

                                        JSONObject detail = item.optJSONObject("detail");
                                        if (detail != null) {
                                            oneData.audible = detail.optInt("audible");
                                            oneData.duration = detail.optInt("duration");
                                            oneData.voiceWords = detail.optString("voiceWords");
                                            oneData.iconName = detail.optString("iconName");
                                            oneData.iconUrl = detail.optString("iconUrl");
                                            oneData.poi = detail.optString("poi");
                                            oneData.poiScope = detail.optInt("poiScope");
                                        }
                                        moduleDataList.add(oneData);
                                    } else if (viewType == 2) {
                                        ModuleTwoData twoData = new ModuleTwoData();
                                        twoData.configId = configId;
                                        twoData.viewType = viewType;
                                        twoData.showMoment = showMoment;
                                        twoData.startTime = startTime;
                                        twoData.endTime = endTime;
                                        twoData.terminalId = terminalId;
                                        twoData.priority = priority;
                                        twoData.content = content;
                                        twoData.frequency = frequency;
                                        twoData.read = read;
                                        twoData.showStatus = showStatus;
                                        twoData.eventCode = eventCode;

                                        JSONObject detail = item.optJSONObject("detail");
                                        if (detail != null) {
                                            twoData.imgUrl = detail.optString("imgUrl");
                                            twoData.duration = detail.optInt("duration");
                                            twoData.link = detail.optString("link");
                                        }
                                        moduleDataList.add(twoData);
                                    } else if (viewType == 3) {
                                        ModuleThreeData threeData = new ModuleThreeData();
                                        threeData.configId = configId;
                                        threeData.viewType = viewType;
                                        threeData.showMoment = showMoment;
                                        threeData.startTime = startTime;
                                        threeData.endTime = endTime;
                                        threeData.terminalId = terminalId;
                                        threeData.priority = priority;
                                        threeData.content = content;
                                        threeData.frequency = frequency;
                                        threeData.read = read;
                                        threeData.showStatus = showStatus;
                                        threeData.eventCode = eventCode;

                                        JSONObject detail = item.optJSONObject("detail");
                                        if (detail != null) {
                                            // For type 3, the detail's own content key goes into
                                            // desc, separate from the top-level content.
                                            threeData.desc = detail.optString("content");
                                            threeData.duration = detail.optInt("duration");
                                            threeData.iconUrl = detail.optString("iconUrl");
                                            threeData.link = detail.optString("link");
                                            threeData.title = detail.optString("title");
                                        }
                                        moduleDataList.add(threeData);
                                    }
                                }
                                // Published and posted only after the whole list has been built.
                                mModuleDataList = moduleDataList;
                                // The field is already set, so the posted trigger on the UI thread
                                // reads the new list.
                                ThreadManager.post(ThreadManager.THREAD_UI, new Runnable() {
                                    @Override
                                    public void run() {
                                        triggerAccOnEvent();
                                    }
                                });
                            } else {
                                LogHelper.getInstance().d("popupMsg", "刷新失败");
                            }
                        } catch (Exception e) {
                            // Any exception is only logged; the list stays empty until the next
                            // ACC on starts another refresh.
                            LogHelper.getInstance().d("popupMsg", "请求api数据和处理发生异常：" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * 展示数据源的第一条
     */
    private void triggerAccOnEvent() {
        // A local copy, so the size check and get(0) see the same list even if the worker
        // publishes a new one in between.
        List<AbstractModuleData> moduleDataList = mModuleDataList;
        if (moduleDataList == null || moduleDataList.size() <= 0) {
            LogHelper.getInstance().d("popupMsg", "当前没有获取到消息，不展示任何数据");
            return;
        }
        AbstractModuleData moduleData = moduleDataList.get(0);
        LogHelper.getInstance().d("popupMsg", "第一条消息详情：" + moduleData.toString());
        // Shown when the first message is the ACC-on type and ACC is still on, or the media type
        // while already in media stream. A showMoment of 4 with media off is not shown here, but
        // it can show later when the observer sees a false-to-true change.
        if ((moduleData.showMoment == MOMENT_ACC_ON && DeviceInfoUtils.getAccState(mEngineService)) ||
                (moduleData.showMoment == MOMENT_ACC_ON_MEDIA_ON && isInStreamMediaStatus)) {
            verifyMessage(moduleData);
        } else {
            LogHelper.getInstance().d("popupMsg", "不符合展示条件，不展示");
        }
    }

    /**
     * 展示第一条，因为进入媒体流状态触发的事件
     */
    private void triggerMediaStreamEvent() {
        List<AbstractModuleData> moduleDataList = mModuleDataList;
        if (moduleDataList == null || moduleDataList.size() <= 0) {
            LogHelper.getInstance().d("popupMsg", "当前没有获取到消息，不展示任何数据");
            return;
        }

        AbstractModuleData moduleData = moduleDataList.get(0);
        LogHelper.getInstance().d("popupMsg", "第一条消息详情：" + moduleData.toString());
        // Unlike triggerAccOnEvent, only the media-stream moment qualifies here.
        if (moduleData.showMoment == MOMENT_ACC_ON_MEDIA_ON) {
            verifyMessage(moduleData);
        } else {
            LogHelper.getInstance().d("popupMsg", "不符合展示条件，不展示");
        }
    }

    /**
     * 展示第一条，因为车速触发的事件
     */
    private void triggerSpeedChangeEvent(boolean speedOn) {
        List<AbstractModuleData> moduleDataList = mModuleDataList;
        if (moduleDataList == null || moduleDataList.size() <= 0) {
            LogHelper.getInstance().d("popupMsg", "当前没有获取到消息，不展示任何数据");
            return;
        }
        AbstractModuleData moduleData = moduleDataList.get(0);
        LogHelper.getInstance().d("popupMsg", "第一条消息详情：" + moduleData.toString());
        // Starting matches 1, or 2 while in media stream; stopping matches 5, or 6 while in media
        // stream. Any other showMoment, including 3 and 4, is not shown.
        if (speedOn && moduleData.showMoment == MOMENT_ACC_ON_SPEED_ON) {
            verifyMessage(moduleData);
        } else if (speedOn && moduleData.showMoment == MOMENT_ACC_ON_SPEED_ON_MEDIA_ON && isInStreamMediaStatus) {
            verifyMessage(moduleData);
        } else if (!speedOn && moduleData.showMoment == MOMENT_ACC_ON_SPEED_OFF) {
            verifyMessage(moduleData);
        } else if (!speedOn && moduleData.showMoment == MOMENT_ACC_ON_SPEED_OFF_MEDIA_ON && isInStreamMediaStatus) {
            verifyMessage(moduleData);
        } else {
            LogHelper.getInstance().d("popupMsg", "不符合展示条件，不展示");
        }
    }


    /**
     * 决定展示的条件
     *
     * @param moduleData
     */
    private void verifyMessage(final AbstractModuleData moduleData) {
        //验证当前消息是不是在有效期内
        long nowTime = System.currentTimeMillis() / 1000;
        // Compared in seconds, with both bounds inclusive: start 1000, end 2000 and now 2000 still
        // shows. Missing times parse as 0, so a message without endTime is always treated as
        // expired.
        if (nowTime < moduleData.startTime || nowTime > moduleData.endTime) {
            //不在有效期内
            LogHelper.getInstance().d("popupMsg", "消息过期了，不展示");
            return;
        }

        // Only one id is stored. Showing a different frequency-2 message overwrites it, so the
        // earlier one can show again the same day. Other frequency values skip this rule and show
        // every time they match.
        int frequency = moduleData.frequency;
        //2:每天展示一次
        if (frequency == 2 && !TextUtils.isEmpty(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_LAST_MESSAGE_ID))
                && SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_LAST_MESSAGE_ID).equals(moduleData.configId)) {
            LogHelper.getInstance().d("popupMsg", "消息今天内已经展示过了，不展示");
            return;
        }
        if (frequency == 2) {
            LogHelper.getInstance().d("popupMsg", "记录一天展示一次的消息的id：" + moduleData.configId);
            //记录当前展示的消息
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int day = c.get(Calendar.DATE);
            // The day is stored together with the id, so the ACC-on day check sees today and does
            // not clear the id.
            SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_LAST_MESSAGE_SHOW_DAY, day);
            SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_LAST_MESSAGE_ID, moduleData.configId);
        }

        //走到这里说明可以展示
        LogHelper.getInstance().d("popupMsg", "展示消息：" + moduleData.configId);
        // The message is shown first, then the unread count is broadcast.
        MessageHandler.getInstance().showMessage(moduleData);
        //广播当前未读消息的个数
        showReadStatus(moduleData);
    }

    /**
     * 广播当前列表中未读消息的个数
     */
    private void showReadStatus(AbstractModuleData thisData) {
        if (mModuleDataList == null || mModuleDataList.isEmpty()) {
            return;
        }
        //当前列表中未读的个数（排除掉当前展示的这条，否则展示个数就不对）
        int count = 0;
        for (AbstractModuleData data : mModuleDataList) {
            // Counts entries with read equal to 0, leaving out any whose non-empty configId equals
            // the shown one. Entries with an empty configId are always counted when unread. For
            // example, unread ids A, B and empty with A shown gives 2.
            if (data.read == 0 && !(!TextUtils.isEmpty(data.configId) && data.configId.equals(thisData.configId))) {
                count++;
            }
        }
        BroadcastSender.sendReadStatusBroadcast(mEngineService, count);
    }

    @Override
    public void onDestroy() {
        // It is null if onCreate never ran.
        if (mMediaStatusObserver != null) {
            mEngineService.getContentResolver().unregisterContentObserver(mMediaStatusObserver);
        }
    }

    /**
     * 获取开车问候语
     */
    private void requestDrivingGreeting(boolean bootRequest) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // The stored switch defaults to 0, so a missing value counts as off and no
                // greeting is requested.
                int dbDrivingGreetingStatus = DbContentResolverHelper.getInstance().getDbValue(mEngineService, DBKeys.KEY_YM_WELCOME_OPEN, 0);
                if (dbDrivingGreetingStatus == 0) {
                    //开机问候语开关关闭，不要播放
                    LogHelper.getInstance().d("popupMsg", "开机问候语开关关闭，不播放开机语音");
                    return;
                }
                //获取开机问候语
                if (!DeviceInfoUtils.isNetworkAvailable(mEngineService) && bootRequest) {
                    //如果是开机请求，需要判断一下是不是有网
                    needRequestDrivingGreetingAgain = true;
                    // Only boot requests wait for the network. A non-boot request without network
                    // goes on and fails into the catch. The flag set here is consumed by the
                    // connectivity case in handlerIntent.
                    LogHelper.getInstance().d("popupMsg", "开机还没有网络，等待网络恢复再次请求问候语");
                    return;
                }
                try {
                    LogHelper.getInstance().d("popupMsg", "开始请求开车语音问候语");
                    String imei = DeviceInfoUtils.getIMEI(mEngineService);
                    Response<DrivingGreetingRespone> response = RestApi.getInstance()
                            .create(ApiMsgCenter.class)
                            .getDrivingGreeting(new HttpRequestParameters(ApiMsgCenter.PARAMS_GET_DRIVING_GREETING, imei).toString(), InterfaceParameters.TRANS_PARAM_V).execute();
                    // Success needs an HTTP success, a non-null body and the body's own success
                    // flag; only non-empty data is sent as a TTS broadcast.
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        DrivingGreetingRespone greetingResponse = response.body();
                        LogHelper.getInstance().d("popupMsg", "请求到开车语音问候语为：" + greetingResponse.data);
                        if (!TextUtils.isEmpty(greetingResponse.data)) {
                            BroadcastSender.sendTTSBroadcast(mEngineService, greetingResponse.data);
                        }
                    } else {
                        LogHelper.getInstance().d("popupMsg", "请求开车语音问候语失败：");
                    }
                } catch (Exception e) {
                    // Exceptions are only printed; there is no retry unless the boot flag was set
                    // earlier.
                    e.printStackTrace();
                }
            }
        });
    }
}
