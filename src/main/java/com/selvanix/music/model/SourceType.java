package com.selvanix.music.model;

/**
 * ORDINARY: on sale; OFF_SELF: taken off the shelf (isCheck 3).
 */
public enum SourceType {
    ORDINARY, OFF_SELF
}
