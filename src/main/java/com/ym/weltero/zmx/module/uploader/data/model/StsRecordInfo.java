/*
 * Mutable description of an uploaded file. OssRequest copies its bucket, directory, name, type and
 * sender fields into the record request, and keeps a retry count on it.
 */
package com.ym.weltero.zmx.module.uploader.data.model;

/**
 * StsRecord接口
 */
public class StsRecordInfo {
    public int sender = 1;
    public int senderId = 11;

    public String fileDir;
    public String fileName;
    public String bucketName;
    public int fileType;
    public int taskId;
    public int retryCount;
    public String uniqueId;//唯一标识
    public String uploadUrl;

    public AccData accData;

    public StsRecordInfo() {
    }

}
