package com.yunos.weather.aidl;

parcelable WeatherVoiceMap;
