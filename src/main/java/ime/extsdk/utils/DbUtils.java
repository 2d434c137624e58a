/*
 * Reads and writes single settings in a content provider table keyed by setting_type. The String
 * getRecord queries one row and returns its setting_value, and the int overloads convert through
 * the String ones. updateRecord writes a setting_type/setting_value pair. Both methods that reach
 * the provider catch every exception and log it, so callers see only a default value or a write
 * that does nothing.
 */
package ime.extsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads and writes rows (setting_type, setting_value) of the device settings provider.
 */
public class DbUtils {

    public static final Uri CONTENT_URI = Uri.parse("content://com.ime.system.setttings.util/system_settings_tab");

    private static final Logger LOGGER = new Logger(DbUtils.class);

    /**
     * defaultValue when the row is missing, not a number or the provider fails.
     */
    public static int getRecord(Context context, String type, int defaultValue) {
        // The null literal can only match the String overload, so this is not a recursive call. A
        // null back covers a missing row, a null stored value and a provider failure.
        String value = getRecord(context, type, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding whitespace is dropped, so a stored " 5 " gives 5. "5a" or a value beyond
            // the int range throws NumberFormatException and falls to defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getRecord(Context context, String type, String defaultValue) {
        String result = defaultValue;
        try {
            Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, "setting_type=?", new String[]{type}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow("setting_value"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            LOGGER.info("getRecord " + type + " failed: " + e);
        }
        return result;
    }

    public static void updateRecord(Context context, String type, int value) {
        updateRecord(context, type, String.valueOf(value));
    }

    /**
     * With no selection the provider sets the row named by setting_type.
     */
    public static void updateRecord(Context context, String type, String value) {
        ContentValues values = new ContentValues();
        values.put("setting_type", type);
        values.put("setting_value", value);
        try {
            context.getContentResolver().update(CONTENT_URI, values, null, null);
        } catch (Exception e) {
            LOGGER.info("updateRecord " + type + " failed: " + e);
        }
    }
}
