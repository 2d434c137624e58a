/*
 * String keys under which values are put into and read from extras and preferences; most values
 * follow a lowercase key_ pattern, but KEY_OPEN_COLLISION's value is camel case, so code must use
 * the constants rather than retype them.
 */
package com.ym.weltero.zmx.commons;

/**
 * Bundle ，SharePreference常量定义
 */
public class KeyDefine {
    /**
     * 获取参数
     */
    public static final String KEY_PARAMS = "key_params";

    /**
     * WEB API 请求参数
     */
    public static final String KEY_WEB_URL = "key_web_url";

    /**
     * 对外发送的消息ID
     */
    public static final String KEY_SIGNALING_SEND_MESSAGE_ID ="key_signaling_send_message_id";

    /**
     * 信令ACK请求数据参数
     */
    public static final String KEY_SIGNALING_ACK_REQUREST_CODE = "key_signaling_ack_request_code";

    /**
     * Its value differs from the signaling ACK key above, so both can sit in one Bundle.
     */
    public static final String KEY_SIGNALING_PARAMS = "key_signaling_params";

    /**
     * 传输行车数据参数key
     */
    public static final String KEY_SERIAL_DRIVE_MSG = "key_serial_drive_msg";

    /**
     * 传输obd盒子日志数据
     */
    public static final String KEY_SERIAL_OBD_DEBUG_MSG ="key_serial_obd_debug_msg";

    /**
     * 通过广播传递web数据
     */
    public static final String KEY_SERIAL_WEB_DATA = "key_serial_web_data";

    /**
     * 是否开启碰撞录像
     */
    public static final String KEY_OPEN_COLLISION = "openCollisionFlag";

}
