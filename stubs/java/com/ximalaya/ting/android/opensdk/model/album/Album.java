// Stand-in for the Ximalaya open SDK (not served): the JSON model the car app answers with.
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {
    private long id;
    private String albumTitle;
    private long categoryId;
    private long includeTrackCount;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getAlbumTitle() { return albumTitle; }
    public void setAlbumTitle(String albumTitle) { this.albumTitle = albumTitle; }
    public long getCategoryId() { return categoryId; }
    public void setCategoryId(long categoryId) { this.categoryId = categoryId; }
    public long getIncludeTrackCount() { return includeTrackCount; }
    public void setIncludeTrackCount(long includeTrackCount) { this.includeTrackCount = includeTrackCount; }
}
