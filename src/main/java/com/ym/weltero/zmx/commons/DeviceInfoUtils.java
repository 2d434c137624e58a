/*
 * Static helpers that read device state from system services, app preferences and the device
 * settings provider. Most of them answer a fallback (false, "", 0 or -1) when a service or value
 * is missing instead of throwing. Hotspot state and switching call WifiManager methods by name
 * through reflection, so a failed lookup reads as off or does nothing. Settings-provider values go
 * through DbContentResolverHelper with 0 as the default.
 */
package com.ym.weltero.zmx.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ym.weltero.zmx.BuildConfig;
import com.ym.weltero.zmx.module.db.DbContentResolverHelper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * Reads the device's state. ACC comes from the sticky ACC broadcast the device sends; the stream
 * media, rear camera and recorder states come from the device's settings provider.
 */
public class DeviceInfoUtils {
    /**
     * Keys in the device settings provider; the checks below treat a stored 1 as on and any other
     * value as off.
     */
    private static final String KEY_STREAM_MEDIA = "stream_media_state";
    private static final String KEY_AHD_CAMERA = "ahd_camera_state";
    private static final String KEY_VIDEO_RECORD = "video_record_state";
    /**
     * Compared against what getWifiApState returns; every other state counts as not open.
     */
    private static final int WIFI_AP_STATE_ENABLED = 13;

    /**
     * The IMEI, else the id saved under key_device_imei, else "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // getDeviceId throws SecurityException without phone-state permission; that and any other
        // failure fall through to the stored id.
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm == null ? null : tm.getDeviceId();
        } catch (Exception ignored) {
        }
        // Also catches an empty id returned by telephony, not only null.
        if (TextUtils.isEmpty(imei)) {
            SharedPreferences prefs = context.getSharedPreferences(SharePreferenceUtil.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            imei = prefs.getString(SharePreferenceUtil.KEY_DEVICE_IMEI, "");
        }
        return imei == null ? "" : imei;
    }

    /**
     * ACC (ignition) on, as the last sticky com.intent.action.ACTION_IME_ACC_STATE says ("state").
     */
    public static boolean getAccState(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Registering with a null receiver registers nothing and only returns the last sticky
            // intent matching the filter, or null if none has been sent.
            Intent sticky = context.registerReceiver(null, new IntentFilter(ActionDefine.ACTION_IME_ACC_STATE));
            if (sticky == null) {
                return false;
            }
            Bundle extras = sticky.getExtras();
            // Missing extras or a missing "state" key both read as off.
            return extras != null && extras.getBoolean("state", false);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getApkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // Falls back to the build-time version name when the package lookup fails or has no name;
        // getVersionCode does the same for the code.
        return info == null || info.versionName == null ? BuildConfig.VERSION_NAME : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? BuildConfig.VERSION_CODE : info.versionCode;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUUID() {
        // A new random value on each call, so it cannot serve as a stable device id.
        return UUID.randomUUID().toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True for a connected active network; it does not test that a remote host is reachable.
        return info != null && info.isConnected();
    }

    public static boolean ishasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        int state = tm.getSimState();
        // Every state except absent and unknown counts as present, so a card that is PIN-locked or
        // not yet ready still reads true.
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccid(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iccid = tm == null ? null : tm.getSimSerialNumber();
            // No card or no readable serial yields "", as does any exception below.
            return iccid == null ? "" : iccid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Signal strength of the first cell in dBm; -1 when there is none.
     */
    public static int getMobileDbm(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SignalStrength strength = tm == null ? null : tm.getSignalStrength();
            if (strength != null) {
                List<CellSignalStrength> cells = strength.getCellSignalStrengths();
                if (!cells.isEmpty()) {
                    // Only the first reported cell is read; any others are ignored.
                    return cells.get(0).getDbm();
                }
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    public static boolean isGPSOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean getAHDCameraConnected(Context context) {
        // Any value other than 1, including the 0 default when the key is absent, reads as
        // disconnected.
        return DbContentResolverHelper.getInstance().getDbValue(context, KEY_AHD_CAMERA, 0) == 1;
    }

    public static int getStreamMusicVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A volume step between 0 and the stream's maximum, not a percentage; 0 also when the
        // audio service is missing.
        return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getVideoRecordStatus(Context context) {
        // Returns the raw stored number, 0 when absent, without reading a meaning into it.
        return DbContentResolverHelper.getInstance().getDbValue(context, KEY_VIDEO_RECORD, 0);
    }

    public static boolean isWifiApOpen(Context context) {
        // The application context is used so the WifiManager is not tied to the caller's activity.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return false;
        }
        try {
            Method method = wm.getClass().getMethod("getWifiApState");
            return (Integer) method.invoke(wm) == WIFI_AP_STATE_ENABLED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Switches the hotspot; needs the system rights the device app has.
     */
    public static void setApEnable(Context context, boolean enable) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return;
        }
        try {
            if (enable) {
                // The null is cast to Object so invoke receives one null WifiConfiguration
                // argument rather than a null argument array.
                wm.getClass().getMethod("startSoftAp", android.net.wifi.WifiConfiguration.class).invoke(wm, (Object) null);
            } else {
                wm.getClass().getMethod("stopSoftAp").invoke(wm);
            }
        } catch (Exception ignored) {
        }
    }

    public static boolean isInStreamMediaStatus(Context context) {
        return DbContentResolverHelper.getInstance().getDbValue(context, KEY_STREAM_MEDIA, 0) == 1;
    }

    public static void exitStreamMediaMode(Context context) {
        // Writes 0, which isInStreamMediaStatus then reads as off.
        DbContentResolverHelper.getInstance().updateDb(context, KEY_STREAM_MEDIA, 0);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flag 0 asks only for the basic package fields, which are enough for the version name
            // and code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
