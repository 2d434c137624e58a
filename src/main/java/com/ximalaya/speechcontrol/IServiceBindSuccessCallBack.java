package com.ximalaya.speechcontrol;

/**
 * Told once the car app's player service is bound and the reply callback registered.
 */
public interface IServiceBindSuccessCallBack {
    void onBindSuccess();
}
