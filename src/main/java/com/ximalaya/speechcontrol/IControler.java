/*
 * Declares the voice-control operations on the car app: setup, browsing, playing, history and
 * category queries. Every method except getCallBackMap returns void, and most deliver their result
 * through an IMainDataCallback instead. registerServiceBindSuccessCallBack lets a caller hear when
 * the player service becomes ready.
 */
package com.ximalaya.speechcontrol;

import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.track.LastPlayTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.List;

/**
 * Voice-control operations on the Ximalaya car app.
 */
public interface IControler {
    /**
     * The secret comes before the key, the same order as MediaControler.init.
     */
    void init(String appsecret, String appkey, String packid);

    void setPlayModel(String modelName, int categoryId, IMainDataCallback<String> callback);

    void getSourseLists(String query, int categoryId, int page, int count, int type, IMainDataCallback callback);

    /**
     * page and pageSize select one slice of the album's tracks.
     */
    void browseAlbums(long albumId, int page, int pageSize, IMainDataCallback<CommonTrackList<Track>> callback);

    void browseAlbumsByIdList(List<String> albumIds, int page, int count, IMainDataCallback<List<TrackList>> callback);

    void setPlayByTrack(Track track, IMainDataCallback<String> callback);

    /**
     * position indexes the track list entry to start from. setPlayByAlbumTracks takes the same
     * arguments without isPlayLoop.
     */
    void setPlayByAlbumTracksLoop(CommonTrackList<Track> tracksList, int position, IMainDataCallback<String> callback, boolean isPlayLoop);

    void setPlayByAlbumTracks(CommonTrackList<Track> trackList, int position, IMainDataCallback<String> callback);

    void getCategoryList(IMainDataCallback<List<CategoryModel>> callback);

    void setCategoryId(int id, IMainDataCallback<String> callback);

    void getHotContent(boolean isTrack, int page, int pageSize, IMainDataCallback callback);

    <T> void getGuessLikeAlbum(int count, IMainDataCallback<T> callback);

    void getHisListTracks(IMainDataCallback<List<HistoryModel>> callback);

    void getTrackListByLastTrackId(long albumId, long trackId, int pageCount, IMainDataCallback<LastPlayTrackList> callback);

    void getAlbumByCategoryId(long categoryid, int page, int pageSize, IMainDataCallback<AlbumList> callback);

    void stopAndExitApp();

    long getCallBackMap(IMainDataCallback<?> callback, int code);

    void registerServiceBindSuccessCallBack(IServiceBindSuccessCallBack serviceBindSuccessCallBack);
}
