/*
 * Fetches config from the server with one blocking call and turns the JSON in the response's
 * result string into config entries. When every key parses, the same JSON is written to the cache
 * through NetworkCacheLoader.save. Any failure leaves the map empty or partial and the cache
 * untouched, so ConfigManager keeps its other values.
 */
package com.ym.weltero.zmx.module.config.loader;

import android.text.TextUtils;

import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.api.ApiMain;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;
import com.ym.weltero.zmx.commons.http.params.HttpRequestParameters;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;

import java.util.Iterator;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NetworkUpdateLoader extends BaseConfigLoader {

    private ApiMain mApiMain;

    public NetworkUpdateLoader() {
        // A Retrofit service proxy is created for each loader instance.
        mApiMain = RestApi.getInstance().create(ApiMain.class);
    }

    @Override
    public String getLoaderName() {
        return "NetworkUpdateLoader";
    }

    @Override
    public void init() {
        String encryptParams = new HttpRequestParameters(null, null, "").toString();
        // execute blocks the calling thread until a response arrives or an exception is thrown.
        Call<BaseResponse> call = mApiMain.getConfig(encryptParams, InterfaceParameters.TRANS_PARAM_V);
        try {
            Response<BaseResponse> response = call.execute();
            // Retrofit gives a null body for a non-2xx status, so such responses return here
            // without touching the cache.
            if (response == null || response.body() == null) {
                return;
            }
            BaseResponse body = response.body();
            if (TextUtils.isEmpty(body.getResult())) {
                return;
            }
            final JSONObject jsonObject = new JSONObject(body.getResult());
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String jsonKey = iterator.next();
                String value = jsonObject.getString(jsonKey);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                addConfig(jsonKey, value);
            }
            // Reached only after every key parsed, so a malformed response does not replace the
            // cached config.
            NetworkCacheLoader.save(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
