package com.ym.weltero.zmx.module.vehicle.constant;

/**
 * Codes exchanged with the OBD over the serial port. Values are reused across groups: 0x01, 0x02
 * and 0x03 each appear under more than one name. A value alone does not say which constant it is;
 * the message direction, or the upgrade command 0x20, has to be known as well.
 */
public class SerialConstant {

    /**
     * 串口路径 保存于产品发布的方案要求 /P8000+:/dev/ttyMT1 非P8000+:/dev/ttyMT0
     **/
    public static final String SERIAL_PORT_PATH = "P8000".equalsIgnoreCase("P8000PLUS") ?
            "/dev/ttyMT1" : "/dev/ttyMT0";

    /**
     * 波特率
     */
    public static final int SERIAL_PORT_BAUDRATE = 115200;

    /**
     * OBD 提供给 device 信息
     */
    public static final int OBD_FOR_DEVICE_INFO_CODE = 0x01;

    /**
     * OBD 提供给 device 心跳
     */
    public static final int OBD_FOR_DEVICE_HEARTBEAT_CODE = 0x02;

    /**
     * OBD 提供给 device 网络状态
     */
    public static final int OBD_FOR_DEVICE_NETWORK_CODE = 0x03;

    /**
     * OBD 提供给 device 触发设备主动上报请求
     */
    public static final int OBD_FOR_DEVICE_DRIVE_CODE = 0x04;

    /**
     * OBD 提供给 device 灌集
     */
    public static final int OBD_FOR_DEVICE_REQUEST_INFO_CODE = 0x05;

    /**
     * OBD 提供给 device 800E 设备的质检消息
     */
    public static final int OBD_FOR_DEVICE_QC_CODE = 0x06;

    /**
     * 升级 请求
     */
    public static final int OBD_FOR_DEVICE_UPDATE_REQUEST = 0x02;

    /**
     * 升级 响应
     */
    public static final int OBD_FOR_DEVICE_UPDATE_RESPONSE = 0x03;

    /**
     * 升级
     */
    public static final int OBD_FOR_DEVICE_UPDATE_SEND = 0x01;

    /**
     * OBD 提供给 device 升级消息的所有指令
     */
    public static final int OBD_FOR_DEVICE_UPDATE_CODE = 0x20;

    /**
     * OBD 提供给 device debug 信息（toast 数据）
     */
    public static final int OBD_FOR_DEVICE_DEBUG_INFO = 0x07;

    /**
     * device 获取设备信息
     */
    public static final int DEVICE_FOR_OBD_GPS_CODE = 0x01;

    /**
     * device 获取初始化 obd 数据
     */
    public static final int DEVICE_FOR_OBD_CAR_START_CODE = 0x02;

    /**
     * device 请求车辆信息
     */
    public static final int DEVICE_FOR_REQUEST_CAR_START_CODE = 0x82;

    /**
     * obd 提供给 device 错误 code
     */
    public static final int OBD_FOR_DEVICE_CODE = 0x10;

    /**
     * device 提供给 obd 错误 code
     */
    public static final int DEVICE_FOR_OBD_CODE = 0x11;


}
