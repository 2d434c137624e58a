/*
 * Log-upload progress record; adds nothing to UploadStatInfo's fields.
 */
package com.ym.weltero.zmx.module.uploader.request;

public class LogUploadStatInfo extends UploadStatInfo {
}
