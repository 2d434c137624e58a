package com.selvanix.music.model;

/**
 * An entity with a remote picture: its cache name and its url.
 */
public interface Image {
    String getImageName();

    String getImageUrl();
}
