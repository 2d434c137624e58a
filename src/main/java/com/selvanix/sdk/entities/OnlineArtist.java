/*
 * A Parcelable artist made of an id and a name, written and read back in that order.
 */
package com.selvanix.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An artist as handed to the music app's voice service.
 */
public class OnlineArtist implements Parcelable {

    public static final Parcelable.Creator<OnlineArtist> CREATOR = new Parcelable.Creator<OnlineArtist>() {
        @Override
        public OnlineArtist createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the long is read before the string,
            // matching writeToParcel.
            return new OnlineArtist(in.readLong(), in.readString());
        }

        @Override
        public OnlineArtist[] newArray(int size) {
            return new OnlineArtist[size];
        }
    };

    private long id;
    private String name;

    public OnlineArtist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Gives only the name; the id is not part of the text.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }
}
