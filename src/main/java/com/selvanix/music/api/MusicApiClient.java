/*
 * Wraps one ApiClient per instance for music API calls, built from the app prefix, the app key and
 * a config object that every instance shares through a static field. Each query runs synchronously
 * on the caller's thread. getResponseStream and the two-argument queryMusic turn IOException and
 * AuthExpiredException into a null return. The listener variant reports those failures as code 1,
 * while queryMusicJsonString lets them propagate. storeToken saves tokens first and then updates
 * the client's OAuth state, and the setters forward settings to the wrapped client.
 */
package com.selvanix.music.api;

import android.content.Context;

import com.selvanix.core.api.ApiClient;
import com.selvanix.core.api.ApiConfig;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.auth.TokenManager;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.music.api.callback.ResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Api 客户端，统一管理接口访问
 * 
 * 
 */
public class MusicApiClient {
    
    /**
     * Static, so every instance and every storeToken call use this same config object.
     */
    private static ApiConfig apiConfig = new DefaultApiConfig();

    ApiClient apiClient;

    public MusicApiClient(Context context) {
        apiClient = new ApiClient(AppConstants.APP_PREFIX, context, AppConstants.APP_KEY, apiConfig);
    }

    /**
     * 使用方法名和所需要的请求参数查询音乐接口，本方法需要在非UI线程处理网络调用
     * 
     * @param methodName
     * @param params
     * @return 数据
     */
    public InputStream getResponseStream(String methodName, Map<String, Object> params){

         // Stays null when either caught exception occurs, so callers must check for null before
         // reading the stream.
         InputStream ret = null;
        
         try {
            ret = apiClient.getResponseWithInputStream(methodName, params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthExpiredException e) {
            e.printStackTrace();
        }
		return ret;
    }

    /**
     * 使用方法名和所需要的请求参数查询音乐接口，本方法需要在非UI线程处理网络调用
     * 
     * @param methodName
     * @param params
     * @return 数据
     */
    public ApiResponse queryMusic(String methodName, Map<String, Object> params) {

        // Null on IOException or AuthExpiredException; unchecked exceptions from getResponse are
        // not caught here and reach the caller.
        ApiResponse ret = null;
        try {
            ret = apiClient.getResponse(methodName, params);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthExpiredException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * The listener gets 0 when the status equals "ok" exactly, and 1 for any other status. On
     * IOException or AuthExpiredException it gets 1 with a null response.
     */
    public void queryMusic(String methodName, Map<String, Object> params, ResponseListener listener)  {
        // The listener is called directly on the calling thread before this method returns; with a
        // null listener the outcome is simply dropped.
        try {
            ApiResponse response = apiClient.getResponse(methodName, params);
            if (response.getStatus().equals("ok")) {
                if (listener != null)
                    listener.onResponse(0, response);
            } else {
                if (listener != null)
                    listener.onResponse(1, response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onResponse(1, null);
        } catch (AuthExpiredException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onResponse(1, null);
        }

    }

	/**
	 * Unlike the other query methods, failures reach the caller as the declared exceptions instead
	 * of a null result.
	 */
	public String queryMusicJsonString(String methodName,
			Map<String, Object> params) throws NoSuchAlgorithmException, IOException, AuthExpiredException, ResponseErrorException {
		return apiClient.getResponseJsonString(methodName, params);		 
	}
	
	public void  setDeviceId(String deviceId)
	{
		apiClient.setDeviceId(deviceId);
	}
	
	public void setIPCheck(Boolean isCheck)
	{
		apiClient.setIPCheck(isCheck);
	}
	
	public void setAppVersion(int value)
	{
		apiClient.setAppVersion(value);
	}
	
	public void setAppVersionName(String value)
	{
		apiClient.setAppVersionName(value);
	}
	
	public void storeToken(Context context, String accessToken, String refreshToken, long expiresIn, String userId)
	{
		// The tokens are stored under the fixed key "USER_THIRD_PARTY" with the shared config, and
		// only after that is the client's OAuth state updated for userId.
		new TokenManager(context, apiConfig).store("USER_THIRD_PARTY", accessToken, refreshToken, expiresIn); 
		apiClient.updateOAuth(context, AppConstants.APP_KEY, apiConfig, userId); 
	}
}
