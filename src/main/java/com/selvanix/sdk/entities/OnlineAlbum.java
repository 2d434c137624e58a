/*
 * An Album that can travel as a Parcel, carrying only id, name and artist.
 */
package com.selvanix.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvanix.music.model.Album;

/**
 * An album as handed to the music app's voice service.
 */
public class OnlineAlbum extends Album implements Parcelable {

    public static final Parcelable.Creator<OnlineAlbum> CREATOR = new Parcelable.Creator<OnlineAlbum>() {
        @Override
        public OnlineAlbum createFromParcel(Parcel in) {
            // Reads in exactly the order writeToParcel writes: id, then name, then artist.
            // Changing only one side mixes the fields up.
            OnlineAlbum album = new OnlineAlbum(in.readLong(), in.readString());
            album.setArtistName(in.readString());
            return album;
        }

        @Override
        public OnlineAlbum[] newArray(int size) {
            return new OnlineAlbum[size];
        }
    };

    public OnlineAlbum(long albumId, String albumName) {
        setAlbumId(albumId);
        setAlbumName(albumName);
    }

    /**
     * Same value as getAlbumId.
     */
    public long getId() {
        return getAlbumId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getAlbumId());
        dest.writeString(getAlbumName());
        dest.writeString(getArtistName());
    }
}
