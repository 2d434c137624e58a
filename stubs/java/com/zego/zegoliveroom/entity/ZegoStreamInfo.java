/*
 * Stand-in for the Zego LiveRoom SDK stream entity (com.zego.zegoliveroom.entity), which no
 * public registry serves.
 */
package com.zego.zegoliveroom.entity;

public class ZegoStreamInfo {
    public String userID;
    public String userName;
    public String streamID;
    public String extraInfo;
}
