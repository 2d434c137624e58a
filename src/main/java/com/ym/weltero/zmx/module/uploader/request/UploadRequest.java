/*
 * Builds and runs the two blocking OkHttp calls of the upload protocol against a base URL taken
 * from ConfigManager. makeFile posts JSON metadata and its reply carries the fileId.
 * multiPartUpload posts one part as a multipart form, with fileId, part hash and partId in the
 * x-data header. Both send the stored token with the "ZMX " prefix plus device headers, and
 * createRespone turns the reply into an UpLoadResponeInfo. MediaUpLoadManager calls both from its
 * worker thread.
 */
package com.ym.weltero.zmx.module.uploader.request;

import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.request.AuthRequest;
import com.ym.weltero.zmx.module.config.ConfigKeyDefine;
import com.ym.weltero.zmx.module.config.ConfigManager;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadRequest {

    /**
     * Read once in the constructor. Endpoint paths are appended directly, so the configured value
     * must end with "/".
     */
    private String BASE_URL = "";

    private static final String URL_CREATE_FILE = "file/create-file-meta-info";
    private static final String URL_UPLOAD = "file/multipart-upload";

    private static final String MEDIA_TYPE_JSON = "application/json;charset=UTF-8";

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_X_ORIGIN = "x-origin";
    private static final String HEADER_X_DATA = "x-data";

    public static final String VALUE_FILE_ID = "fileId";


    public static final String AUTH_PREFIX = "ZMX ";


    /**
     * Drives only the x-origin header; makeFile's fileType comes from its parameter.
     */
    @UploadFile.Type
    private final int mUploadType;

    public UploadRequest(@UploadFile.Type int uploadType) {
        this.mUploadType = uploadType;
        BASE_URL = ConfigManager.getInstance().getString(ConfigKeyDefine.KEY_UPLOAD_URL, "");
    }

    private final static String FILE_ORIGIN_ZMX = "5";

    private final static String FILE_ORIGIN_LOG = "3";

    /**
     * 创建文件信息请求
     *
     * @param uploadStatInfo 文件信息
     * @return 响应信息
     */
    public UpLoadResponeInfo makeFile(UploadStatInfo uploadStatInfo, @UploadFile.Type int uploadType) throws Exception {
        JSONObject postData = new JSONObject();
        postData.put("fileName", uploadStatInfo.getFileName());
        postData.put("sender", 11);
        postData.put("senderId", uploadStatInfo.getSenderId());
        postData.put("size", String.valueOf(uploadStatInfo.getSize()));
        postData.put("mobile", uploadStatInfo.getMobile());
        // The hash is recomputed over the whole file on each call rather than taken from the
        // record.
        postData.put("hash", QETag.getInstance().calcETag(new File(uploadStatInfo.getFilePath())));
        postData.put("platform", 1);
        postData.put("fileType", uploadType);
        postData.put("vehicleActionId", uploadStatInfo.getVehicleActionId());
        postData.put("actionLongitude", uploadStatInfo.getLongitude());
        postData.put("actionLatitude", uploadStatInfo.getLatitude());
        postData.put("deviceId", uploadStatInfo.getSenderId());
        postData.put("obdEsn", uploadStatInfo.getSenderId());
        postData.put("sequence", uploadStatInfo.getSequence());
        postData.put("actionTime", uploadStatInfo.getActionTime());
        postData.put("address", uploadStatInfo.getAddress());
        if ("P8000".equalsIgnoreCase("P8000PLUS")) {
            postData.put("zmxDevice", "P8000".toUpperCase());
        }
        LogHelper.getInstance().d("uploadTag", " makeFile json: " + postData.toString());
        Request request = new Request.Builder()
                .url(BASE_URL + URL_CREATE_FILE)
                .post(RequestBody.create(MediaType.parse(MEDIA_TYPE_JSON), postData.toString()))
                .addHeader(HEADER_AUTHORIZATION, AUTH_PREFIX + SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_REQUEST_TOKEN))
                .addHeader(HEADER_X_ORIGIN, mUploadType == UploadFile.TYPE_LOG ? FILE_ORIGIN_LOG : FILE_ORIGIN_ZMX) // 日志用3，其它用5
                   .addHeader("User-Agent", RestApi.sUserAgent)
                   .addHeader("deviceId", DeviceInfoUtils.getIMEI(GlobalApplication.getInstance()))
                   .build();

        // A non-2xx reply or a missing body gives -1, which the caller counts as a failed attempt.
        Response response = RestApi.getInstance().getUploadClient().newCall(request).execute();
        if (response.isSuccessful() && response.body() != null) {
            // Type 0 marks makeFile in createRespone's logs.
            return createRespone(0, response.body().string());
        }
        LogHelper.getInstance().d("uploadTag", "=== makeFile request failed ===");
        response.close();
        return UpLoadResponeInfo.create(-1, null ,null);
    }

    /**
     * 文件Body分段上传请求
     *
     * @param uploadStatInfo 文件信息
     * @return 返回结构
     */
    public UpLoadResponeInfo multiPartUpload(byte[] eachBytes, UploadStatInfo uploadStatInfo, UploadPauseCallBack uploadPauseCallBack) throws Exception {
        PauseRequestBody pauseRequestBody = new PauseRequestBody(eachBytes, uploadPauseCallBack);
        RequestBody requestBody = new MultipartBody.Builder()
                .addFormDataPart("file", uploadStatInfo.getFileName(), pauseRequestBody)
                .build();
        JSONObject x_data = new JSONObject();
        x_data.put("fileId", uploadStatInfo.getFileId());
        // Hash of this part only; with partId it lets the server check the part and place it.
        x_data.put("hash", QETag.getInstance().calcETag(eachBytes));
        x_data.put("partId", uploadStatInfo.getPartId());
        Request request = new Request.Builder().url(BASE_URL + URL_UPLOAD).post(requestBody)
                .addHeader(HEADER_AUTHORIZATION, AUTH_PREFIX + SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_REQUEST_TOKEN))
                .addHeader(HEADER_X_ORIGIN, mUploadType == UploadFile.TYPE_LOG ? FILE_ORIGIN_LOG : FILE_ORIGIN_ZMX)
                .addHeader(HEADER_X_DATA, x_data.toString())
                   .addHeader("User-Agent", RestApi.sUserAgent)
                   .addHeader("deviceId", DeviceInfoUtils.getIMEI(GlobalApplication.getInstance()))
                   .build();


        Response response;
        try {
            // Exceptions are caught here and become codes instead of being thrown to the caller.
            response = RestApi.getInstance().getUploadClient().newCall(request).execute();
        }catch (Exception e){
            e.printStackTrace();
            LogHelper.getInstance().d("uploadTag","===== multiPartUpload request err:" + e);
            // UploadPauseException maps to CODE_PAUSE, which stops the loop without a retry. Any
            // other exception maps to 1001, which the caller retries.
            return e instanceof PauseRequestBody.UploadPauseException ? UpLoadResponeInfo.create(UpLoadResponeInfo.CODE_PAUSE,null,null) : UpLoadResponeInfo.create(UpLoadResponeInfo.CODE_NETWORK_ERROR,null,null);
        }
        if (response.isSuccessful() && response.body() != null) {
            String result = response.body().string();
            return createRespone(1, result);
        }else{
            LogHelper.getInstance().d("uploadTag", "===== multiPartUpload request failed =====");
            response.close();
        }
        return UpLoadResponeInfo.create(-1, null ,null);
    }

    /**
     * type only selects the log text. An empty body gives -1, and a missing "code" reads as 0
     * through optInt.
     */
    private UpLoadResponeInfo createRespone(int type , String result){
        if(TextUtils.isEmpty(result)){
            return UpLoadResponeInfo.create(-1, null, null);
        }
        try{
            JSONObject responeJson = new JSONObject(result);
            int code = responeJson.optInt("code");
            String message = responeJson.optString("message");
            JSONObject data = responeJson.optJSONObject("data");
            if(type == 0){
                LogHelper.getInstance().d("uploadTag","makeFile response success：json: "+result);
            }
            // An empty "data" or a code of "0000" starts a token fetch through AuthRequest; the
            // parsed response is still returned.
            if(TextUtils.isEmpty(responeJson.optString("data")) || "0000".equalsIgnoreCase(responeJson.optString("code"))){
                LogHelper.getInstance().d("uploadTag","not auth and get auth data");
                AuthRequest.get().getToken();
            }
            return  UpLoadResponeInfo.create(code,data,message);
        }catch (Exception e){

            // Unparsable JSON gives -1, which callers treat as a failed attempt.
            LogHelper.getInstance().d("uploadTag",(type == 0 ? "makeFile " : " multiPartUpload ") + "createResponse err: " + e);
            return UpLoadResponeInfo.create(-1, null, null);
        }
    }
}
