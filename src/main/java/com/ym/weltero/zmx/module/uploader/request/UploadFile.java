/*
 * File type codes sent as makeFile's fileType; @Type lets lint limit annotated int parameters to
 * these five. MediaUpLoadManager treats 2, 4 and 5 as video.
 */
package com.ym.weltero.zmx.module.uploader.request;

import androidx.annotation.IntDef;

public interface UploadFile {

    int TYPE_PHOTO = 1;
    int TYPE_VIDEO = 2;
    int TYPE_LOG = 3;
    int TYPE_VIDEO_FRONT = 4;
    int TYPE_VIDEO_BACK = 5;

    @IntDef({TYPE_PHOTO, TYPE_VIDEO, TYPE_LOG, TYPE_VIDEO_FRONT, TYPE_VIDEO_BACK})
    @interface Type {}
}
