// Stand-in for the weather app's voice service (action android.intent.action.WeatherVoiceService
// in com.yunos.weatherservice), which is not available here: answers IWeatherVoiceService from
// its own three-day forecast table, keyed by the request's "city" and "date" (0 today, 1
// tomorrow, 2 the day after; default 0).
package com.yunos.weatherservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.yunos.weather.aidl.IWeatherVoiceService;
import com.yunos.weather.aidl.WeatherVoiceMap;
import com.yunos.weather.aidl.resultCallback;

import java.util.HashMap;
import java.util.Map;

public class WeatherVoiceService extends Service {

    private static final String TAG = "WeatherStandIn";
    private static final String[] DAYS = {"今天", "明天", "后天"};
    private static final Map<String, String[]> FORECAST = new HashMap<>();

    static {
        FORECAST.put("北京", new String[]{"晴,-3,8", "多云,-1,10", "小雪,-5,2"});
        FORECAST.put("上海", new String[]{"小雨,6,12", "阴,7,13", "晴,5,14"});
        FORECAST.put("深圳", new String[]{"晴,16,24", "晴,17,25", "阵雨,18,23"});
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final IWeatherVoiceService.Stub mBinder = new IWeatherVoiceService.Stub() {
        @Override
        public void getWeatherVoice(WeatherVoiceMap cmds, resultCallback callback) throws RemoteException {
            String city = cmds.get("city");
            String answer;
            int day;
            try {
                day = cmds.get("date") == null ? 0 : Integer.parseInt(cmds.get("date"));
            } catch (NumberFormatException e) {
                day = -1;
            }
            if (city == null || !FORECAST.containsKey(city)) {
                answer = "暂无" + (city == null ? "该城市" : city) + "的天气";
            } else if (day < 0 || day >= DAYS.length) {
                answer = "只能查询三天内的天气";
            } else {
                String[] forecast = FORECAST.get(city)[day].split(",");
                answer = city + DAYS[day] + forecast[0] + "，" + forecast[1] + "到" + forecast[2] + "度";
            }
            Log.i(TAG, "getWeatherVoice " + city + "/" + day + " -> " + answer);
            callback.showResult(answer);
        }
    };
}
