package com.ym.weltero.zmx.commons.http.params;

import com.ym.weltero.zmx.commons.http.data.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form field "parameters": a JSON object with the common request fields plus keys[i] =
 * values[i]. A key without a value, or with a null value, is left out.
 */
public class HttpRequestParameters extends BaseRequest {

    private final String[] keys;
    private final String[] values;

    public HttpRequestParameters(String[] keys, String... values) {
        this.keys = keys;
        this.values = values;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("channelMark", channelMark);
            json.put("platform", platform);
            json.put("lastLoginTime", lastLoginTime);
            json.put("imei", imei);
            if (keys != null && values != null) {
                for (int i = 0; i < keys.length && i < values.length; i++) {
                    if (keys[i] != null) {
                        json.put(keys[i], values[i]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
