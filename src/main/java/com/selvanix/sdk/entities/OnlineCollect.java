/*
 * A Parcelable collect made of an id and a name, written and read back in that order.
 */
package com.selvanix.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An collect as handed to the music app's voice service.
 */
public class OnlineCollect implements Parcelable {

    public static final Parcelable.Creator<OnlineCollect> CREATOR = new Parcelable.Creator<OnlineCollect>() {
        @Override
        public OnlineCollect createFromParcel(Parcel in) {
            // Left-to-right argument evaluation reads the long before the string, as writeToParcel
            // writes them.
            return new OnlineCollect(in.readLong(), in.readString());
        }

        @Override
        public OnlineCollect[] newArray(int size) {
            return new OnlineCollect[size];
        }
    };

    private long id;
    private String name;

    public OnlineCollect(long id, String name) {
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
