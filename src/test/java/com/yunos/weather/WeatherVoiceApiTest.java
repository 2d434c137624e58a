/*
 * Binds the weather voice API to a service created in the same process and checks when its answers
 * arrive. The service's binder is registered with the shadow application for the bind intent, so
 * the API's bind resolves to it. A query made before the main looper runs gets no answer yet.
 * Idling delivers the connection and then the stored query's answer, while a null query is
 * answered at once with an error string.
 */
package com.yunos.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.yunos.weather.aidl.WeatherVoiceMap;
import com.yunos.weatherservice.WeatherVoiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * WeatherVoiceApi over IWeatherVoiceService against the weather app's service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherVoiceApiTest {

    /**
     * Builds a WeatherVoiceMap carrying the "city" and "date" keys.
     */
    private static WeatherVoiceMap query(String city, String date) {
        WeatherVoiceMap map = new WeatherVoiceMap();
        map.put("city", city);
        map.put("date", date);
        return map;
    }

    /** A query made before the service is bound is kept and answered once it connects. */
    @Test
    public void queryParkedUntilBoundThenAnsweredFromTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("android.intent.action.WeatherVoiceService").setPackage("com.yunos.weatherservice");
        WeatherVoiceService service = Robolectric.buildService(WeatherVoiceService.class).create().get();
        // The shadow answers any bindService whose intent matches this action and package with
        // this component name and binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.yunos.weatherservice", WeatherVoiceService.class.getName()), service.onBind(bind));
        final List<String> results = new ArrayList<>();
        WeatherVoiceApi.OnGetWeatherCallback callback = new WeatherVoiceApi.OnGetWeatherCallback() {
            @Override
            public void onGetWeatherResult(String result) {
                results.add(result);
            }
        };
        WeatherVoiceApi api = WeatherVoiceApi.getInstance();
        api.init(app);
        api.getWeatherResult(query("北京", "1"), callback);
        // Still empty, because the connection callback only runs when the main looper is idled.
        assertEquals(0, results.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[北京明天多云，-1到10度]", results.toString());

        // A null map is answered synchronously, without idling, and its message is appended after
        // the first result.
        api.getWeatherResult(null, callback);
        assertEquals("[北京明天多云，-1到10度, search cmds is null]", results.toString());
        api.destroy();
    }
}
