package com.ximalaya.speechcontrol;

/**
 * Result of one request to the car app, delivered on the main thread.
 */
public interface IMainDataCallback<T> {
    void successCallBack(T t);

    void errCallBack(String content);
}
