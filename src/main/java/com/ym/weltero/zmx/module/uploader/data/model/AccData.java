package com.ym.weltero.zmx.module.uploader.data.model;

import android.net.Uri;

import com.ym.weltero.zmx.module.uploader.request.UploadFile;

import java.io.Serializable;

/**
 * One event file to upload: event id (1 driving collision, 2 parking collision, 3 ACC off),
 * file type (UploadFile.Type), the local path and where and when the event happened.
 */
public class AccData implements Serializable {

    /**
     * Table of the recorded event files; rows are matched by the column file_name.
     */
    public static final Uri UPLOAD_FILE_URI = Uri.parse("content://com.ime.service.upload.provider/upload_file");

    private int eventId;
    @UploadFile.Type
    private int fileType;
    private int sequence;
    /**
     * Seconds since the epoch.
     */
    private int actionTime;
    private int level;
    private String filePath;
    /**
     * Milliseconds since the epoch, as text.
     */
    private String sid;
    private String uid;
    private String latitude;
    private String longitude;
    private String address;

    /**
     * The text after the last '/' of the file path, the whole path when it has none, null without a
     * path.
     */
    public String getFileName() {
        if (filePath == null) {
            return null;
        }
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(@UploadFile.Type int fileType) {
        this.fileType = fileType;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getActionTime() {
        return actionTime;
    }

    public void setActionTime(int actionTime) {
        this.actionTime = actionTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "AccData{" +
                "eventId=" + eventId +
                ", fileType=" + fileType +
                ", sequence=" + sequence +
                ", actionTime=" + actionTime +
                ", level=" + level +
                ", filePath='" + filePath + '\'' +
                ", sid='" + sid + '\'' +
                ", uid='" + uid + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
