// Stand-in for the Ximalaya car app's player service (com.ximalaya.ting.android.car), which is not
// available here. It answers IXmPlayer requests from its own small catalogue (categories, albums,
// tracks) as JSON through whichever reply callback the client registered: the keyed
// IXmMainDataSupportDataCallback (car app versions > 4) or the older IXmCustomDataCallBack.
// Playing a track records it in the history of TingSharedDataContentProvider.
package com.ximalaya.ting.android.opensdk.player.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryModel;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.LastPlayTrackList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackHotList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.util.TingSharedDataContentProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmPlayerService extends Service {

    private static final String TAG = "XmPlayerStandIn";
    private static final String[][] CATALOGUE = {
            // category id, category name, album titles...
            {"1", "新闻", "中国之声", "新闻早班车"},
            {"2", "音乐", "经典老歌"},
            {"3", "相声", "相声精选"},
            {"4", "小说", "三体"},
            {"5", "财经", "财经夜读"},
    };
    private static final int TRACKS_PER_ALBUM = 3;

    private final Gson mGson = new Gson();
    private final List<CategoryModel> mCategories = new ArrayList<>();
    private final Map<Long, Album> mAlbums = new LinkedHashMap<>();
    private final Map<Long, Track> mTracks = new LinkedHashMap<>();
    private IXmMainDataSupportDataCallback mMainCallback;
    private IXmCustomDataCallBack mCustomCallback;
    private long mCategoryId = 1;
    private Track mCurrent;
    private boolean mPlaying;

    public XmPlayerService() {
        for (String[] row : CATALOGUE) {
            CategoryModel category = new CategoryModel();
            category.setId(Long.parseLong(row[0]));
            category.setCategoryName(row[1]);
            mCategories.add(category);
            for (int a = 2; a < row.length; a++) {
                Album album = new Album();
                album.setId(category.getId() * 100 + a - 1);
                album.setAlbumTitle(row[a]);
                album.setCategoryId(category.getId());
                album.setIncludeTrackCount(TRACKS_PER_ALBUM);
                mAlbums.put(album.getId(), album);
                for (int t = 1; t <= TRACKS_PER_ALBUM; t++) {
                    Track track = new Track();
                    track.setDataId(album.getId() * 10 + t);
                    track.setTrackTitle(row[a] + " 第" + t + "集");
                    track.setAlbumId(album.getId());
                    track.setDuration(600);
                    mTracks.put(track.getDataId(), track);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final IXmPlayer.Stub mBinder = new IXmPlayer.Stub() {
        @Override
        public void init(String appKey, String appSecret, String packId) {
            Log.i(TAG, "init from " + packId);
        }

        @Override
        public void registeMainDataSupportCallBack(IXmMainDataSupportDataCallback callback) {
            mMainCallback = callback;
        }

        @Override
        public void registeCustomDataCallBack(IXmCustomDataCallBack callback) {
            mCustomCallback = callback;
        }

        @Override
        public void getTracksByIds(List<String> ids, int type, long key) throws RemoteException {
            List<Track> found = new ArrayList<>();
            for (String id : ids) {
                Track track = mTracks.get(Long.parseLong(id));
                if (track != null) {
                    found.add(track);
                }
            }
            reply(type, key, trackPage(new BatchTrackList(), found, 1, Math.max(1, found.size())));
        }

        @Override
        public void getAlbumById(long albumId, int type, long key) throws RemoteException {
            Album album = mAlbums.get(albumId);
            if (album == null) {
                error(key, "no album " + albumId);
            } else {
                reply(type, key, album);
            }
        }

        @Override
        public void setPlayModel(String modelName, int categoryId, long key) throws RemoteException {
            for (Album album : mAlbums.values()) {
                if ((categoryId == 0 || album.getCategoryId() == categoryId)
                        && (album.getAlbumTitle().contains(modelName) || categoryName(album.getCategoryId()).equals(modelName))) {
                    play(mTracks.get(album.getId() * 10 + 1));
                    reply(0, key, album.getAlbumTitle());
                    return;
                }
            }
            error(key, "no content for " + modelName);
        }

        @Override
        public void getSourseLists(String query, int categoryId, int page, int count, int type, long key) throws RemoteException {
            if (type == 1) {
                List<Album> found = new ArrayList<>();
                for (Album album : mAlbums.values()) {
                    if ((categoryId == 0 || album.getCategoryId() == categoryId) && album.getAlbumTitle().contains(query)) {
                        found.add(album);
                    }
                }
                reply(1, key, albumPage(new SearchAlbumList(), found, page, count));
            } else {
                List<Track> found = new ArrayList<>();
                for (Track track : mTracks.values()) {
                    if ((categoryId == 0 || mAlbums.get(track.getAlbumId()).getCategoryId() == categoryId) && track.getTrackTitle().contains(query)) {
                        found.add(track);
                    }
                }
                reply(2, key, trackPage(new SearchTrackList(), found, page, count));
            }
        }

        @Override
        public void browseAlbums(long albumId, int page, int pageSize, long key) throws RemoteException {
            if (!mAlbums.containsKey(albumId)) {
                error(key, "no album " + albumId);
                return;
            }
            reply(3, key, trackPage(new CommonTrackList<Track>(), tracksOf(albumId), page, pageSize));
        }

        @Override
        public void browseAlbumsByIdList(List<String> albumIds, int page, int count, long key) throws RemoteException {
            List<TrackList> lists = new ArrayList<>();
            for (String id : albumIds) {
                Album album = mAlbums.get(Long.parseLong(id));
                if (album != null) {
                    TrackList list = trackPage(new TrackList(), tracksOf(album.getId()), page, count);
                    list.setAlbum(album.getId(), album.getAlbumTitle());
                    lists.add(list);
                }
            }
            reply(15, key, lists);
        }

        @Override
        public void getCategoryModelList(long key) throws RemoteException {
            reply(4, key, mCategories);
        }

        @Override
        public void setCategoryId(int categoryId, long key) throws RemoteException {
            if (categoryName(categoryId).isEmpty()) {
                error(key, "no category " + categoryId);
                return;
            }
            mCategoryId = categoryId;
            reply(12, key, "ok");
        }

        @Override
        public void getHotContent(boolean isTrack, int page, int pageSize, long key) throws RemoteException {
            if (isTrack) {
                List<Track> tracks = new ArrayList<>();
                for (Album album : albumsOf(mCategoryId)) {
                    tracks.addAll(tracksOf(album.getId()));
                }
                reply(5, key, trackPage(new TrackHotList(), tracks, page, pageSize));
            } else {
                reply(6, key, albumPage(new AlbumList(), albumsOf(mCategoryId), page, pageSize));
            }
        }

        @Override
        public void getGuessLikeAlbum(int count, long key) throws RemoteException {
            List<Album> albums = new ArrayList<>();
            for (Album album : mAlbums.values()) {
                if (album.getCategoryId() != mCategoryId) {
                    albums.add(album);
                }
            }
            reply(16, key, albumPage(new AlbumList(), albums, 1, count));
        }

        @Override
        public void getTrackListByLastTrack(long albumId, long trackId, int pageCount, long key) throws RemoteException {
            List<Track> tracks = tracksOf(albumId);
            int index = tracks.indexOf(mTracks.get(trackId));
            if (index < 0 || pageCount <= 0) {
                error(key, "track " + trackId + " not in album " + albumId);
                return;
            }
            int page = index / pageCount + 1;
            LastPlayTrackList list = trackPage(new LastPlayTrackList(), tracks, page, pageCount);
            list.setAlbumPage(albumId, page);
            reply(8, key, list);
        }

        @Override
        public void getAlbumByCategoryId(long categoryId, int page, int pageSize, long key) throws RemoteException {
            reply(9, key, albumPage(new AlbumList(), albumsOf(categoryId), page, pageSize));
        }

        @Override
        public String playTrack(String trackJson) {
            Track track = mTracks.get(mGson.fromJson(trackJson, Track.class).getDataId());
            return track == null ? null : play(track);
        }

        @Override
        public String playTrackList(String trackListJson, int startIndex, boolean loop) {
            CommonTrackList<Track> list = mGson.fromJson(trackListJson, new TypeToken<CommonTrackList<Track>>() {
            }.getType());
            if (list.getTracks() == null || startIndex < 0 || startIndex >= list.getTracks().size()) {
                return null;
            }
            Track track = mTracks.get(list.getTracks().get(startIndex).getDataId());
            return track == null ? null : play(track);
        }

        @Override
        public void pausePlay() {
            mPlaying = false;
            Log.i(TAG, "pause " + (mCurrent == null ? "-" : mCurrent.getTrackTitle()));
        }

        @Override
        public String getCurrentTrack() {
            return mPlaying ? mGson.toJson(mCurrent) : null;
        }
    };

    private String play(Track track) {
        mCurrent = track;
        mPlaying = true;
        ContentValues values = new ContentValues();
        values.put(TingSharedDataContentProvider.COLUMN_PLAYED_TRACK, mGson.toJson(track));
        getContentResolver().insert(TingSharedDataContentProvider.SHARED_URI, values);
        Log.i(TAG, "play " + track.getTrackTitle());
        return track.getTrackTitle();
    }

    private String categoryName(long id) {
        for (CategoryModel category : mCategories) {
            if (category.getId() == id) {
                return category.getCategoryName();
            }
        }
        return "";
    }

    private List<Track> tracksOf(long albumId) {
        List<Track> tracks = new ArrayList<>();
        for (Track track : mTracks.values()) {
            if (track.getAlbumId() == albumId) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    private List<Album> albumsOf(long categoryId) {
        List<Album> albums = new ArrayList<>();
        for (Album album : mAlbums.values()) {
            if (album.getCategoryId() == categoryId) {
                albums.add(album);
            }
        }
        return albums;
    }

    private static <L extends CommonTrackList<Track>> L trackPage(L list, List<Track> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        list.setTracks(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        list.setTotal(size <= 0 ? 0 : (all.size() + size - 1) / size, all.size());
        return list;
    }

    private static <L extends AlbumList> L albumPage(L list, List<Album> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        list.setAlbums(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        list.setPage(page, size <= 0 ? 0 : (all.size() + size - 1) / size, all.size());
        return list;
    }

    private void reply(int type, long key, Object data) throws RemoteException {
        String content = data instanceof String ? (String) data : mGson.toJson(data);
        Log.i(TAG, "reply type " + type + " key " + key + ": " + content);
        if (mMainCallback != null) {
            mMainCallback.onSuccess(content, type, key);
        } else if (mCustomCallback != null) {
            mCustomCallback.onSuccess(content, type);
        }
    }

    private void error(long key, String message) throws RemoteException {
        Log.i(TAG, "error key " + key + ": " + message);
        if (mMainCallback != null) {
            mMainCallback.onError(message, key);
        } else if (mCustomCallback != null) {
            mCustomCallback.onError(message);
        }
    }
}
