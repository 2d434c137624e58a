// Reply of the weather app's voice service: the weather as text.
package com.yunos.weather.aidl;

interface resultCallback {
    void showResult(String result);
}
