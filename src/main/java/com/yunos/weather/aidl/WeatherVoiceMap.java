/*
 * Carries the key/value pairs of a weather request across a Parcel. writeToParcel writes the entry
 * count followed by each key and value, and CREATOR reads them back in the same order, so the two
 * must change together.
 */
package com.yunos.weather.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The key/value request of a weather query (e.g. city, date).
 */
public class WeatherVoiceMap implements Parcelable {

    /**
     * The reader mirrors writeToParcel: it reads one int count, then that many key/value string
     * pairs.
     */
    public static final Parcelable.Creator<WeatherVoiceMap> CREATOR = new Parcelable.Creator<WeatherVoiceMap>() {
        @Override
        public WeatherVoiceMap createFromParcel(Parcel in) {
            WeatherVoiceMap map = new WeatherVoiceMap();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                // A repeated key keeps only the last value, as with put.
                map.put(in.readString(), in.readString());
            }
            return map;
        }

        @Override
        public WeatherVoiceMap[] newArray(int size) {
            return new WeatherVoiceMap[size];
        }
    };

    /**
     * HashMap does not keep order, so entries go into the parcel in an unspecified order; this
     * does not matter because reading rebuilds a map.
     */
    private Map<String, String> mMap = new HashMap<String, String>();

    public WeatherVoiceMap() {
    }

    public void put(String key, String value) {
        mMap.put(key, value);
    }

    public String get(String key) {
        return mMap.get(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The size is written first so the reader knows how many pairs follow.
        dest.writeInt(mMap.size());
        for (Map.Entry<String, String> entry : mMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
