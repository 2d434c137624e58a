// Stand-in for the Ximalaya car app's shared data provider
// (content://com.ximalaya.ting.android.util.TingSharedDataContentProvider), which is not available
// here. "sharedpreferences": one row whose history_radio_track_data is the play history (JSON list
// of HistoryModel, newest first); inserting played_track (a Track as JSON) adds to it.
// "collect_album": one row per collected album (album_id, album_data), matched by "album_id=?".
// Register it with Robolectric.setupContentProvider(TingSharedDataContentProvider.class, AUTHORITY).
package com.ximalaya.ting.android.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.track.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TingSharedDataContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ximalaya.ting.android.util.TingSharedDataContentProvider";
    public static final Uri SHARED_URI = Uri.parse("content://" + AUTHORITY + "/sharedpreferences");
    public static final String COLUMN_PLAYED_TRACK = "played_track";

    private final Gson mGson = new Gson();
    private final List<HistoryModel> mHistory = new ArrayList<>();
    private final Map<String, String> mCollected = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("collect_album".equals(uri.getLastPathSegment())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"album_id", "album_data"});
            for (Map.Entry<String, String> row : mCollected.entrySet()) {
                if (selectionArgs == null || row.getKey().equals(selectionArgs[0])) {
                    cursor.addRow(new Object[]{row.getKey(), row.getValue()});
                }
            }
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"history_radio_track_data"});
        cursor.addRow(new Object[]{mGson.toJson(mHistory)});
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if ("collect_album".equals(uri.getLastPathSegment())) {
            mCollected.put(values.getAsString("album_id"), values.getAsString("album_data"));
        } else {
            Track track = mGson.fromJson(values.getAsString(COLUMN_PLAYED_TRACK), Track.class);
            for (Iterator<HistoryModel> it = mHistory.iterator(); it.hasNext(); ) {
                if (it.next().getTrack().getDataId() == track.getDataId()) {
                    it.remove();
                }
            }
            HistoryModel model = new HistoryModel();
            model.setTrack(track, System.currentTimeMillis());
            mHistory.add(0, model);
        }
        return uri;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if ("collect_album".equals(uri.getLastPathSegment()) && selectionArgs != null) {
            return mCollected.remove(selectionArgs[0]) == null ? 0 : 1;
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
