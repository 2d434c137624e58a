package com.ym.weltero.zmx.commons.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    public static final String SD_PATH = "/storage/sdcard1";

    /**
     * The recorder's SD card (sdcard1) is mounted, or, where the device has no such path, the
     * primary external storage is.
     */
    public static boolean isSDMounted(Context context) {
        File sdcard = new File(SD_PATH);
        if (sdcard.exists()) {
            return sdcard.canRead();
        }
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
