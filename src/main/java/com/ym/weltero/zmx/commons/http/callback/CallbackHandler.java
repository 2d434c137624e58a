/*
 * Retrofit callback base that sends every outcome to either onSuccess or the protected
 * onFailure(code, message) overload. Both Retrofit entry points call onBefore first. They then
 * drop the result without any further call when the call was cancelled or isDestroy reports true.
 * A reply counts as success only if it is 2xx and has a non-null body, and, when that body is a
 * BaseResponse, it must also report isSuccess.
 */
package com.ym.weltero.zmx.commons.http.callback;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CallbackHandler<T> implements Callback<T> {

    /**
     * The local error codes are strings so that they share one parameter with the server codes
     * taken from BaseResponse.getCode.
     */
    protected static final String ERR_CALL = "-1";
    protected static final String ERR_DATA_NULL = "-3";

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        onBefore();
        if (call.isCanceled() || isDestroy()) {
            return;
        }
        if (!response.isSuccessful()) {
            onFailure(ERR_CALL, "response_fail");
            return;
        }

        T t = response.body();

        if (t == null) {
            onFailure(ERR_DATA_NULL, "data is null");
            return;
        }
        if (t instanceof BaseResponse) {
            BaseResponse baseResponse = (BaseResponse) t;
            if (!baseResponse.isSuccess()) {
                onFailure(baseResponse.getCode(), baseResponse.getMessage());
                return;
            }
        }

        // Reached only with a non-null body, which matches the @NonNull contract of onSuccess.
        onSuccess(t);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onBefore();
        if (call.isCanceled() || isDestroy()) {
            return;
        }

        onFailure(ERR_CALL, t.getMessage());
    }

    protected abstract void onSuccess(@NonNull T data);

    /**
     * 处理回调结果之前调用
     */
    protected void onBefore() {
    }

    /**
     * 请求失败时调用
     */
    protected void onFailure(String errCode, String msg) {
        if (!ERR_CALL.equals(errCode) && !ERR_DATA_NULL.equals(errCode)) {
            TextUtils.isEmpty(msg);
        }
    }

    /**
     * 判断接口回调时，页面是否已经被销毁
     *
     * @return 页面已经销毁返回 true
     */
    protected boolean isDestroy() {
        return false;
    }
}
