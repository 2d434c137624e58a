/*
 * Holds the string keys used in the preference store. The stored name is the string value, not the
 * constant name, so changing a value leaves any data saved under the old string unreachable. The
 * only key the shown code uses is KEY_CURRENT_MOBILE_DATA_ENABLE: MobileDataManager writes the 0
 * or 1 action to it on each state change and reads it back with a default of disabled. Some values
 * carry a "key_" prefix and others do not, so each must be kept exactly as written.
 */
package com.ym.weltero.zmx.commons;

/**
 * 持久化缓存的key
 */
public class SpKeyConst {
    
    /**
     * 最后一次登陆的时间
     */
    public static final String KEY_LAST_LOGIN_TIME = "last_login_time";

    /**
     * 请求token
     */
    public static final String KEY_REQUEST_TOKEN = "request_token";
    /**
     * esn
     */
    public static final String KEY_ESN = "esn";

    /**
     * 守护
     */
    public static final String KEY_GUARD = "guard";

    /**
     * 碰撞等级
     */
    public static final String KEY_COLLISION_LEVEL = "collision_level";

    /**
     * 灵敏度
     */
    public static final String KEY_GUARD_SENSITIVITY_SETTING = "guard_sensitivity_setting";

    /**
     * 最后一条显示的消息id
     */
    public static final String KEY_LAST_MESSAGE_ID = "key_last_message_id";

    public static final String KEY_SELF_UDID = "self_udid";
    
    /**
     * 最后一条消息显示的日期
     */
    public static final String KEY_LAST_MESSAGE_SHOW_DAY = "key_last_message_show_day";
    /**
     * 经度
     */
    public static final String KEY_LONGITUDE = "longitude";
    /**
     * 纬度
     */
    public static final String KEY_LATITUDE = "latitude";
    /**
     * 地址
     */
    public static final String KEY_ADDRESS = "address";

    /**
     * The keys from here through KEY_SATELLITE_NUMBER have no comments. Their stored names are the
     * constant names lowercased without the KEY_ prefix.
     */
    public static final String KEY_ALTITUDE = "altitude";

    public static final String KEY_SPEED = "speed";

    public static final String KEY_BEARING = "bearing";

    public static final String KEY_ACCURACY = "accuracy";

    public static final String KEY_SATELLITE_NUMBER = "satellite_number";

    /**
     * 当前流量状态（仅针对手机流量回调处理）
     */
    public static final String KEY_CURRENT_MOBILE_DATA_ENABLE = "key_current_mobile_data_enable";
    /**
     * 上次获取的移动数据接收量
     */
    public static final String KEY_MOBILE_RX = "key_mobile_rx";
    /**
     * 上次获取的移动数据发送量
     */
    public static final String KEY_MOBILE_TX = "key_mobile_tx";
    /**
     * 待上报的流量数据
     */
    public static final String KEY_MOBILE_WAIT_FLOW = "key_mobile_wait_flow";
    /**
     * 远程配置
     */
    public static final String KEY_CONFIG_CACHE = "key_cofig_cache";
    
    public static final String KEY_LOCATION_TYPE = "key_location_type";
    /**
     * 是否需要清除位置信息
     */
    public static final String KEY_NEED_CLEAR_LOCATION = "need_clear_location";
    /**
     * 城市编码
     */
    public static final String KEY_CITY_CODE = "key_city_code";
    /**
     * This is stored as "bundle_extras", which does not follow from the constant name, so look for
     * that string when tracing saved data.
     */
    public static final String KEY_EXTRAS = "bundle_extras";

    // OSS数据
    public static final String KEY_OSS_DATA = "key_oss_data";

    // 平台IP
    public static final String KEY_PLATFORM_IP = "key_platform_ip";
    // 平台端口
    public static final String KEY_PLATFORM_PORT = "key_platform_port";
    // 协议版本号
    public static final String KEY_DEVICE_AT_COMM = "device_at_comm";
    // 硬件版本号
    public static final String KEY_DEVICE_VERSION_NO = "device_version_no";

    // 固件版本号
    public static final String KEY_FIRMWARE_VERSION_NO = "firmware_version_no";

    /**
     * This stored name also lacks the "key_" prefix, so it has to be looked up by its exact value.
     */
    public static final String KEY_SENSOR_STATUS = "sensor_status";

    //重力感应是否关闭设置
    public static final String KEY_RG_GRAVITY_CLOSE = "rg_gravity_close";
}
