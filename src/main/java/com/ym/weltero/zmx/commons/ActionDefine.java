/*
 * Collects the intent action strings this app broadcasts or listens for, covering photo and
 * collision capture, network policy, sensor gathering, signaling connection events, alarm-device
 * data, read status and navigation. Senders and receivers match on the exact string, so a
 * constant's value is the contract between them; BroadcastSender, for example, sets
 * ACTION_SHOW_READ_STATUS, ACTION_ONLY_GATHER_SENSOR and ACTION_SEND_SENSOR. The values mix
 * package-qualified names with bare words such as takealarmpic, and ACTION_WIFI_AP_STATE_CHANGE is
 * the platform's own action, so changing a value breaks any component that matches the old text.
 */
package com.ym.weltero.zmx.commons;

/**
 * Action常量定义
 */
public class ActionDefine {
    /**
     * 拍照广播
     */
    public static final String ACTION_TAKE_PICTURE = "ime.service.intent.action.ACTION_TAKE_PICTURE";
    /**
     * Aimi心跳广播
     */
    public static final String ACTION_AIMI_HEART_BEAT = "ime.service.intent.action.ACTION_HEART_BEAT";
    /**
     * 切换网络策略的广播
     */
    public static final String ACTION_CHANGE_NET_POLICY = "com.sys.ime.action.ACTION_CHANGE_NET_POLICY";

    /**
     * Bare lowercase value with no package prefix, unlike ACTION_CHANGE_NET_POLICY above it, so
     * the two are distinct actions and a receiver for one does not get the other.
     */
    public static final String ACTION_CHANGE_NET_POLICY_RESULT = "action_change_net_policy_result";
    /**
     * 获取拍照数据广播
     */
    public static final String ACTION_GET_TAKE_PICTURE_DATA = "com.intent.action.ACTION_GET_PICTURE_DATA";
    /**
     * 检测ACC状态变化广播
     */
    public static final String ACTION_IME_ACC_STATE = "com.intent.action.ACTION_IME_ACC_STATE";
    /**
     * 碰撞拍照广播
     */
    public static final String ACTION_TAKE_ALARM_PIC = "takealarmpic";
    /**
     * 碰撞-进入拍照文件位置广播
     */
    public static final String ACTION_MOVE_TAKE_PIC = "com.ime.service.action.ACTION_NOTIFY_COLLISION_PICTURE_PATH";
    /**
     * 碰撞录像广播
     */
    public static final String ACTION_TAKE_ALARM_VIDEO = "takealarmvideo";
    /**
     * 碰撞-进入录像文件位置广播
     */
    public static final String ACTION_MOVE_TAKE_VIDEO = "com.ime.service.action.ACTION_NOTIFY_COLLISION_FILE_PATH";

    /**
     * 上传车身状态广播
     */
    public static final String ACTION_SEND_SENSOR = "action_send_sensor";
    /**
     * 仅仅采集车身状态广播
     */
    public static final String ACTION_ONLY_GATHER_SENSOR = "action_only_gather_sensor";
    /**
     * 采集车身状态广播
     */
    public static final String ACTION_GATHER_SENSOR = "action_gather_sensor";
    /**
     * 安全监控广播
     */
    public static final String ACTON_SAFETY_MONITORING = "acton_safety_monitoring";

    /**
     * Same string as the platform's Wi-Fi hotspot state-change action, so a receiver filtering on
     * it gets the system's own broadcasts.
     */
    public static final String ACTION_WIFI_AP_STATE_CHANGE = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    /**
     * Together with ACTION_SAVE_UPLOAD_ACC below, a pair of distinct bare action strings;
     * receivers tell removal from saving only by which action arrives.
     */
    public static final String ACTION_REMOVE_UPLOAD_ACC = "action_remove_upload_acc";

    public static final String ACTION_SAVE_UPLOAD_ACC = "action_save_upload_acc";

    /**
     * Matched by exact text like the others; the value repeats the constant name in lowercase, as
     * most bare actions in this class do.
     */
    public static final String ACTION_SPEED_CHANGE = "action_speed_change";

    /**
     * 通讯协议数据
     */
    public static final String ACTION_SERIAL_AGREEMENT = "action_serial_agreement";

    /**
     * 信令消息解析指令
     */
    public static final String ACTION_SIGNALING_MESSAGE = "action_signaling_message";

    /**
     * 信令ID
     */
    public static final String ACTION_SIGNALING_ONID = "action_signaling_on_id";

    /**
     * 信令连接成功信令
     */
    public static final String ACTION_SIGNALING_CONNECT_SUCCESS = "action_signaling_connect_success";
    /**
     * 信令连接失败
     */
    public static final String ACTION_SIGNALING_CONNECT_FAILD = "action_signaling_connect_faild";

    /**
     * 信令注册成功
     */
    public static final String ACTION_SIGNALING_REGISTER_SUCCESS = "action_signaling_register_success";

    /**
     * 信令发送消息数据
     */
    public static final String ACTION_SIGNALING_SEND_MESSAGE = "action_signaling_send_message";

    /**
     * 报警设备驾驶数据广播, 主要是提供给报警设备CAN盒
     */
    public static final String ACTION_DEVICE_DRIVE_MESSAGE = "action_device_drive_message";

    /**
     * 服务器抓取设备数据广播,主要是提供给报警设备CAN盒
     */
    public static final String ACTION_DEVICE_FETCH_MESSAGE = "action_device_fetch_message";

    /**
     * 信令ACK结果广播
     */
    public static final String ACTION_SIGNALING_ACK_RESULT = "action_signaling_ack_result";

    /**
     * 主要是提供给测试版本obd日志发送广播到指定页面
     */
    public static final String ACTION_OBD_DEBUG_INFO_MESSAGE = "action_obd_debug_info_message";

    /**
     * 报警设备
     */
    public static final String ACTION_DEVICE_INFO_OBD_STATE = "action_device_info_obd_state";

    /**
     * 开启阅读未读状态广播
     */
    public static final String ACTION_SHOW_READ_STATUS = "com.ym.weltero.zmx.ACTION_READ_STATUS";

    /**
     * sim 卡流量使用完毕
     */
    public static final String ACTION_SIM_DATA_USE_UP = "action_sim_data_use_up";

    /**
     * 高德导航
     */
    public static final String ACTION_AMAP_AUTO_NAVI = "AUTONAVI_STANDARD_BROADCAST_RECV";
}
