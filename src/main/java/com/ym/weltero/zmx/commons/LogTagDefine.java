/*
 * Log tag strings that pick out each subsystem's output when logs are filtered. Tags match by
 * exact, case-sensitive text, and the values are not uniform: most end in Tag, but others are
 * plain words such as test, framework, message and crash, or lowercase like platformtag and
 * obdtag, so filters must use the values as written.
 */
package com.ym.weltero.zmx.commons;

/**
 * LOG TAG 定义
 *
 */
public class LogTagDefine {

    /**
     * Like the other uncommented tags, its use is not described here; the value gdTag is what
     * appears in log output.
     */
    public static final String TAG_GD = "gdTag";
    /**
     * 测试用TAG
     */
    public static final String TAG_TEST = "test";
    /**
     * All lowercase, unlike configTag and the other camel-case tags, so a filter for platformTag
     * misses it.
     */
    public static final String TAG_PLATFORM = "platformtag";
    /**
     * 框架TAG
     */
    public static final String TAG_FRAMEWORK = "framework";

    /**
     * 配置信息使用TAG
     */
    public static final String TAG_CONFIG = "configTag";

    /**
     * 全局类使用TAG
     */
    public static final String TAG_GLOBAL = "globalTag";

    /**
     * 驾驶行为分析使用TAG
     */
    public static final String TAG_DRIVER_BEHAVIOR = "driverBehaviorTag";

    /**
     * 登录信息使用TAG
     */
    public static final String TAG_AUTH = "authTag";

    /**
     * 版本检测、升级使用TAG
     */
    public static final String TAG_HTTP = "httpTag";

    /**
     * 碰撞GPS使用TAG
     */
    public static final String TAG_COLLISION_GPS = "collisionGpsTag";

    /**
     * 上报信息、轨迹使用TAG
     */
    public static final String TAG_UPLOAD = "uploadTag";

    /**
     * 上报信息检测使用TAG
     */
    public static final String TAG_UPLOAD_CHECK = "uploadCheckTag";

    /**
     * 设备信息使用TAG
     */
    public static final String TAG_DEVICE_INFO = "deviceInfoTag";

    /**
     * 碰撞检测信息使用TAG
     */
    public static final String TAG_DEVICE_CHECK = "deviceCheckTag";

    /**
     * 网络相关信息使用TAG
     */
    public static final String TAG_NETTY = "nettyTag";

    /**
     * CAN盒更新相关信息使用TAG
     */
    public static final String TAG_OBD_UPDATE = "obdUpdateTag";

    /**
     * CAN 盒数据记录
     */
    public static final String TAG_OBD_TEXT_D = "obdTextDTag";

    /**
     * 远程配置更新相关信息使用TAG
     */
    public static final String TAG_RTC = "rtcTag";

    /**
     * 初始化更新相关信息使用TAG
     */
    public static final String TAG_BROADCAST_UPLOAD = "broadcastUploadTag";

    /**
     * startMusicApp in BroadcastSender logs its missing-activity message under this tag through
     * LogHelper.
     */
    public static final String TAG_HELPER = "helperTag";

    /**
     * OBD结果类使用TAG
     */
    public static final String TAG_OBD = "obdtag";

    /**
     * 消息类使用TAG
     */
    public static final String TAG_MESSAGE = "message";

    /**
     * 串口相关信息使用TAG
     */
    public static final String TAG_SERIAL = "serialTag";

    /**
     * 设置移动数据开关信息使用TAG
     */
    public static final String TAG_SET_MOBILE_DATA = "setMobileData";


    /**
     * 等级状态相关信息使用TAG
     */
    public static final String TAG_LEVEL_STATUS = "levelStatusTag";

    /**
     * 消息刷分
     */
    public static final String TAG_ANTI_CHECK = "AntiCheck";

    /**
     * 传感器
     */
    public static final String TAG_SENSOR = "sensorTag";

    /**
     * App Crash Trace
     */
    public static final String TAG_CRASH_TRACE = "crash";

    /**
     * web 请求验证信息
     */
    public static final String TAG_SERVICE = "webService";

    /**
     * 弹窗信息
     */
    public static final String TAG_POPUP_MSG = "popupMsg";

}
