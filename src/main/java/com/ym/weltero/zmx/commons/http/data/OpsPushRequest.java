package com.ym.weltero.zmx.commons.http.data;

/**
 * Body of ApiPush.pushToOps, one per uploaded file: like PushRequest but with videoPath, fileType,
 * imageName and coordinates, and without videoUrl.
 */
public class OpsPushRequest extends BaseRequest {

    public String videoName;
    public String videoPath;
    public String frontViewName;
    public String frontViewPath;
    public String backViewName;
    public String backViewPath;
    public String actionTime;
    public String actionType;
    public String address;
    public String fileType;

    public String thumbnailUrl;
    public String hdUrl;
    public String zmxDevice = "P8000";
    /**
     * Unix seconds as text, taken when the object is constructed.
     */
    public String backViewUploadTime = "" + System.currentTimeMillis() / 1000;
    public String frontViewUploadTime = "" + System.currentTimeMillis() / 1000;
    public String imageName;
    public String actionLatitude; //纬度
    public String actionLongitude; //经度

}
