// Stand-in for the Ximalaya open SDK (not served): the JSON model the car app answers with.
package com.ximalaya.ting.android.opensdk.model.track;

public class LastPlayTrackList extends CommonTrackList<Track> {
    private long albumId;
    private int pageId;

    public long getAlbumId() { return albumId; }
    public int getPageId() { return pageId; }
    public void setAlbumPage(long albumId, int pageId) {
        this.albumId = albumId;
        this.pageId = pageId;
    }
}
