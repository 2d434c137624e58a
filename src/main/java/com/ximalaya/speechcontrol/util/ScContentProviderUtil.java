/*
 * Adds, removes and checks collected albums in the car app's content provider, matching rows on
 * album_id. A single instance per process holds one ContentResolver for all three operations.
 */
package com.ximalaya.speechcontrol.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.album.Album;

/**
 * The car app's collected albums, kept in its shared data provider (one row per album_id, the
 * album as JSON in album_data).
 */
public class ScContentProviderUtil {

    public static final Uri COLLECT_ALBUM_URI = Uri.parse("content://com.ximalaya.ting.android.util.TingSharedDataContentProvider/collect_album");

    private static ScContentProviderUtil mInstance;
    private ContentResolver mResolver;

    private ScContentProviderUtil(Context context) {
        mResolver = context.getContentResolver();
    }

    public static synchronized ScContentProviderUtil getInstance(Context context) {
        if (mInstance == null) {
            // Only the first caller's context counts, and its application context is kept rather
            // than the context passed in.
            mInstance = new ScContentProviderUtil(context.getApplicationContext());
        }
        return mInstance;
    }

    public void collectAlbum(Album album) {
        ContentValues values = new ContentValues();
        values.put("album_id", album.getId());
        values.put("album_data", new Gson().toJson(album));
        mResolver.insert(COLLECT_ALBUM_URI, values);
    }

    public void unCollectAlbum(Album album) {
        // Removes every row with this id; if there is none, nothing changes.
        mResolver.delete(COLLECT_ALBUM_URI, "album_id=?", new String[]{String.valueOf(album.getId())});
    }

    public boolean isCollectedAlbum(Album album) {
        Cursor cursor = mResolver.query(COLLECT_ALBUM_URI, null, "album_id=?", new String[]{String.valueOf(album.getId())}, null);
        // Null when the provider cannot be reached, which is treated as not collected.
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            // Closed on every path, including when getCount throws.
            cursor.close();
        }
    }
}
