// Stand-in for the Ximalaya open SDK (not served): the player service of the Ximalaya car app.
// Data requests carry the caller's key and are answered as JSON through the registered callback,
// with the type code the caller parses by (0 text, 1 SearchAlbumList, 2 SearchTrackList,
// 3 CommonTrackList, 4 categories, 5 TrackHotList, 6/9/16 AlbumList, 8 LastPlayTrackList,
// 13 Album, 14 BatchTrackList, 15 list of TrackList, 12 no body).
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.player.service.IXmMainDataSupportDataCallback;
import com.ximalaya.ting.android.opensdk.player.service.IXmCustomDataCallBack;

interface IXmPlayer {
    void init(String appKey, String appSecret, String packId);
    void registeMainDataSupportCallBack(IXmMainDataSupportDataCallback callback);
    void registeCustomDataCallBack(IXmCustomDataCallBack callback);

    void getTracksByIds(in List<String> ids, int type, long key);
    void getAlbumById(long albumId, int type, long key);
    void setPlayModel(String modelName, int categoryId, long key);
    void getSourseLists(String query, int categoryId, int page, int count, int type, long key);
    void browseAlbums(long albumId, int page, int pageSize, long key);
    void browseAlbumsByIdList(in List<String> albumIds, int page, int count, long key);
    void getCategoryModelList(long key);
    void setCategoryId(int categoryId, long key);
    void getHotContent(boolean isTrack, int page, int pageSize, long key);
    void getGuessLikeAlbum(int count, long key);
    void getTrackListByLastTrack(long albumId, long trackId, int pageCount, long key);
    void getAlbumByCategoryId(long categoryId, int page, int pageSize, long key);

    // Play requests answer at once: the title now playing, or null when nothing could be played.
    String playTrack(String trackJson);
    String playTrackList(String trackListJson, int startIndex, boolean loop);
    void pausePlay();
    // The track now playing as JSON, or null.
    String getCurrentTrack();
}
