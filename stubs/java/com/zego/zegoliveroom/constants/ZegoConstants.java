/*
 * Stand-in for the Zego LiveRoom SDK constants (com.zego.zegoliveroom.constants), which no public
 * registry serves. Only the values the app uses.
 */
package com.zego.zegoliveroom.constants;

public final class ZegoConstants {

    public static final class RoomRole {
        public static final int Anchor = 1;
    }

    public static final class PublishFlag {
        public static final int SingleAnchor = 4;
    }
}
