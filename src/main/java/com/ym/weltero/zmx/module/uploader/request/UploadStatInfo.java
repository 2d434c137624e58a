/*
 * Plain serialisable record of one resumable upload, holding string identifiers, the path and
 * location, a hash, a size, times and the resume position partId. Each field has a plain getter
 * and setter with no checks, so callers must keep fields such as partId in line with what was
 * really sent.
 */
package com.ym.weltero.zmx.module.uploader.request;

import java.io.Serializable;

/**
 * Progress of one resumable upload, kept in LocalCache between runs. partId is the 1-based number
 * of the next part to send, so (partId - 1) parts are already on the server.
 */
public class UploadStatInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the shape of the class. Adding,
     * removing or retyping a field makes instances serialised earlier fail to deserialise with an
     * InvalidClassException.
     */
    private String fileName;
    private String senderId;
    private String mobile;
    private String filePath;
    private String latitude;
    private String longitude;
    private String address;
    private String fileId;
    private String sid;
    private String hash;
    private long size;
    private long firstUploadTime;
    private int vehicleActionId;
    private int sequence;
    private int actionTime;
    /**
     * Starts at 1, so a new object resumes from the first part without a call to setPartId.
     */
    private int partId = 1;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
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

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getFirstUploadTime() {
        return firstUploadTime;
    }

    public void setFirstUploadTime(long firstUploadTime) {
        this.firstUploadTime = firstUploadTime;
    }

    public int getVehicleActionId() {
        return vehicleActionId;
    }

    public void setVehicleActionId(int vehicleActionId) {
        this.vehicleActionId = vehicleActionId;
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

    public int getPartId() {
        return partId;
    }

    /**
     * Callers move this on by one for each part sent; for example, after parts 1 and 2 it becomes
     * 3.
     */
    public void setPartId(int partId) {
        this.partId = partId;
    }
}
