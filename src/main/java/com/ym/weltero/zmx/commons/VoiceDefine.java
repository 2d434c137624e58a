/*
 * Holds the Chinese voice prompts for driving events. Only the speeding prompt is built per call;
 * it inserts the given integer speed as it is, with no unit conversion.
 */
package com.ym.weltero.zmx.commons;

/**
 * Description：语音
 */
public class VoiceDefine {
    
    //超速（整型int）
    public static String getSpeedingBroadcast(int speed) {
        return "您已超速，当前速度为"+ speed +"，请减速";
    }
    
    //急刹车
    public static final String BRAKE_BROADCAST = "小心前方路况，注意刹车";
    
    //急加速
    public static final String ACCELERATOR_BROADCAST = "文明驾驶，请勿急踩油门";
    
    //急转弯
    public static final String SHARP_TURN_BROADCAST = "小心急转弯";
}
