// Stand-in for the Ximalaya open SDK (not served): the JSON model the car app answers with.
package com.ximalaya.ting.android.opensdk.model.track;

public class TrackList extends CommonTrackList<Track> {
    private long albumId;
    private String albumTitle;

    public long getAlbumId() { return albumId; }
    public String getAlbumTitle() { return albumTitle; }
    public void setAlbum(long albumId, String albumTitle) {
        this.albumId = albumId;
        this.albumTitle = albumTitle;
    }
}
