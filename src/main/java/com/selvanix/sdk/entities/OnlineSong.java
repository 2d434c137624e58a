/*
 * A Song that can travel as a Parcel, with six fields: id, name, artist, album id, album name and
 * length.
 */
package com.selvanix.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvanix.music.model.Song;

/**
 * A song as handed to the music app's voice service.
 */
public class OnlineSong extends Song implements Parcelable {

    public static final Parcelable.Creator<OnlineSong> CREATOR = new Parcelable.Creator<OnlineSong>() {
        @Override
        public OnlineSong createFromParcel(Parcel in) {
            // The constructor arguments read id, name and artist left to right. The album fields
            // and the length follow, in writeToParcel's order.
            OnlineSong song = new OnlineSong(in.readLong(), in.readString(), in.readString());
            song.setAlbumId(in.readLong());
            song.setAlbumName(in.readString());
            song.setLength(in.readInt());
            return song;
        }

        @Override
        public OnlineSong[] newArray(int size) {
            return new OnlineSong[size];
        }
    };

    public OnlineSong(long songId, String songName, String artistName) {
        setSongId(songId);
        setSongName(songName);
        setArtistName(artistName);
    }

    public long getId() {
        return getSongId();
    }

    /**
     * Same as getArtistName, just as getId mirrors getSongId.
     */
    public String getArtist() {
        return getArtistName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getSongId());
        dest.writeString(getSongName());
        dest.writeString(getArtistName());
        dest.writeLong(getAlbumId());
        dest.writeString(getAlbumName());
        dest.writeInt(getLength());
    }
}
