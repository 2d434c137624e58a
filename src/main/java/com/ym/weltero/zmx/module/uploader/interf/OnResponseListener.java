package com.ym.weltero.zmx.module.uploader.interf;

/**
 * Receives the server's success flag together with the parsed payload object.
 */
public interface OnResponseListener<T> {

    /**
     * 服务器返回值
     * @param isSuccessful  true:服务器返回成功 false:服务器异常
     * @param t payload内的具体类型T
     */
    void onSuccess(boolean isSuccessful, T t);
}
