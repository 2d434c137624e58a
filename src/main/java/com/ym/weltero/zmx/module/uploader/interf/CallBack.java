package com.ym.weltero.zmx.module.uploader.interf;

/**
 * Single-method callback; OssRequest passes null on failure and when a token fetch succeeds.
 */
public interface CallBack<T> {

    /**
     * @param t 返回具体的类型T
     */
    void callBack(T t);
}
