package com.ime.system.setttings.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device ROM's settings provider
 * (content://com.ime.system.setttings.util/system_settings_tab), which the app reads and writes but
 * does not ship. Rows are (setting_type, setting_value), kept in memory. Tests and the start
 * register it with Robolectric.setupContentProvider(SystemSettingsProvider.class, AUTHORITY).
 * query: all rows, or those matching "setting_type=?"; insert and update with no selection set the
 * row named by setting_type in the values.
 */
public class SystemSettingsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.ime.system.setttings.util";
    private static final String TYPE = "setting_type";
    private static final String VALUE = "setting_value";

    private final Map<String, String> mRows = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", TYPE, VALUE});
        int id = 0;
        for (Map.Entry<String, String> row : mRows.entrySet()) {
            id++;
            if (selectionArgs != null && selectionArgs.length > 0 && !row.getKey().equals(selectionArgs[0])) {
                continue;
            }
            cursor.addRow(new Object[]{id, row.getKey(), row.getValue()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/system_settings_tab";
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        mRows.put(values.getAsString(TYPE), values.getAsString(VALUE));
        notifyChange(uri);
        return Uri.withAppendedPath(uri, values.getAsString(TYPE));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        if (selectionArgs != null && selectionArgs.length > 0) {
            count = mRows.remove(selectionArgs[0]) == null ? 0 : 1;
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String type = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : values.getAsString(TYPE);
        if (type == null) {
            return 0;
        }
        mRows.put(type, values.getAsString(VALUE));
        notifyChange(uri);
        return 1;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
