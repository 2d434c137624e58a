/*
 * Upload report body that adds video, view-image and event fields to BaseRequest. Both upload
 * times are Unix seconds, each read from the clock separately when the object is built, and
 * zmxDevice defaults to "P8000".
 */
package com.ym.weltero.zmx.commons.http.data;

public class PushRequest extends BaseRequest {

    public String videoName;
    public String videoUrl;
    public String thumbnailUrl;
    public String frontViewName;
    public String frontViewPath;
    public String backViewName;
    public String backViewPath;
    public String hdUrl;
    public String actionTime;
    public String actionType;
    public String address;
    public String backViewUploadTime = "" + System.currentTimeMillis() / 1000;
    public String frontViewUploadTime = "" + System.currentTimeMillis() / 1000;
    public String zmxDevice = "P8000";

}
