// The weather app's voice service (action android.intent.action.WeatherVoiceService in
// com.yunos.weatherservice).
package com.yunos.weather.aidl;

import com.yunos.weather.aidl.WeatherVoiceMap;
import com.yunos.weather.aidl.resultCallback;

interface IWeatherVoiceService {
    void getWeatherVoice(in WeatherVoiceMap cmds, resultCallback callback);
}
