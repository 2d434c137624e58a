/*
 * Lets a model report whether it is on sale or off the shelf.
 */
package com.selvanix.music.model;

public interface SourceClassify {
    SourceType getSourceType();
}
