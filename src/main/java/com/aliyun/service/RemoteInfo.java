/*
 * Carries the layout and status of a floating view (size, position, recording, reverse and header
 * flags) as eight ints that can cross Android process boundaries as a Parcelable. writeToParcel
 * and the private Parcel constructor must handle the fields in the same order, or values land in
 * the wrong fields when read back. Callers can copy an instance, compare two field by field, or
 * reset every field to zero.
 */
package com.aliyun.service;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteInfo implements Parcelable {
    public static final int STATUS_NOT_RECORD = 0;//未录制
    public static final int STATUS_RECORDING = 1;//录制中
    /**
     * Stored as an int, 1 for true and 0 for false, so it can be written to a Parcel with
     * writeInt.
     */
    public int isAdas;
    public int width = 0;
    public int height = 0;
    public int x;
    public int y;
    public int recordStatus;
    public int isAppResume;//（0不显示header，1显示）
    public int reverseStatus;//倒车状态值  1为倒车提示，0退出倒车提示
    /**
     * Android looks up this static field by name to rebuild RemoteInfo objects from a Parcel.
     */
    public static final Parcelable.Creator<RemoteInfo> CREATOR = new Parcelable.Creator<RemoteInfo>() {
        @Override
        public RemoteInfo createFromParcel(Parcel
                                                   source) {
            return new RemoteInfo(source);
        }

        @Override
        public RemoteInfo[]
        newArray(int size) {
            return new RemoteInfo[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    private RemoteInfo(Parcel in) {
        isAdas = in.readInt();
        width = in.readInt();
        height = in.readInt();
        x = in.readInt();
        y = in.readInt();
        recordStatus = in.readInt();
        isAppResume = in.readInt();
        reverseStatus = in.readInt();//倒车状态值  1为倒车提示，0退出倒车提示
    }

    /**
     * @param isAdas    是否是路况信息
     */
    public RemoteInfo(boolean isAdas, int width, int height, int x, int y, int recordStatus, int isAppResume) {
        this.isAdas = isAdas ? 1 : 0;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.isAppResume = isAppResume;
        this.recordStatus = recordStatus;
    }

    public RemoteInfo(boolean isAdas, int width, int height, int x, int y, int recordStatus, int isAppResume, int reverseStatus) {
        this.isAdas = isAdas ? 1 : 0;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.isAppResume = isAppResume;
        this.recordStatus = recordStatus;
        this.reverseStatus = reverseStatus;
    }

    /**
     * Sets all eight fields to 0, the same state as new RemoteInfo(false, 0, 0, 0, 0, 0, 0, 0).
     */
    public void clearFloat() {
        reverseStatus = 0;
        isAdas = 0;
        recordStatus = 0;
        height = 0;
        width = 0;
        isAppResume = 0;
        y = 0;
        x = 0;
    }

    /**
     * Starts from an all-zero instance and then copies every field, so the result is independent
     * of this one.
     */
    public RemoteInfo copy() {
        RemoteInfo r = new RemoteInfo(false, 0, 0, 0, 0, 0, 0, 0);
        r.x = this.x;
        r.y = this.y;
        r.width = this.width;
        r.height = this.height;
        r.isAppResume = this.isAppResume;
        r.isAdas = this.isAdas;
        r.recordStatus = this.recordStatus;
        r.reverseStatus = this.reverseStatus;
        return r;
    }

    /**
     * This takes a RemoteInfo rather than an Object, so it overloads rather than overrides
     * Object.equals; it compares all eight fields and throws NullPointerException when info is
     * null.
     */
    public boolean equals(RemoteInfo info) {
        if (info.x != this.x) {
            return false;
        }
        if (info.y != this.y) {
            return false;
        }
        if (info.width != this.width) {
            return false;
        }
        if (info.height != this.height) {
            return false;
        }
        if (info.isAppResume != this.isAppResume) {
            return false;
        }
        if (info.isAdas != this.isAdas) {
            return false;
        }
        if (info.recordStatus != this.recordStatus) {
            return false;
        }
        if (info.reverseStatus != this.reverseStatus) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return " widht " + width + " hei " + height + " x " + x + " y " + y + " isAdas " + isAdas + " recordStatus " + recordStatus + " isAppResume " + isAppResume + " reverse " + reverseStatus;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only ints and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here sets the read order required in the private Parcel constructor.
        dest.writeInt(isAdas);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(recordStatus);
        dest.writeInt(isAppResume);
        dest.writeInt(reverseStatus);
    }
}
