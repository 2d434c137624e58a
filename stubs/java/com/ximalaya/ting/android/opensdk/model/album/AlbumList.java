// Stand-in for the Ximalaya open SDK (not served): the JSON model the car app answers with.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class AlbumList {
    private int totalPage;
    private int totalCount;
    private int currentPage;
    private List<Album> albums;

    public int getTotalPage() { return totalPage; }
    public int getTotalCount() { return totalCount; }
    public int getCurrentPage() { return currentPage; }
    public List<Album> getAlbums() { return albums; }
    public void setAlbums(List<Album> albums) { this.albums = albums; }
    public void setPage(int currentPage, int totalPage, int totalCount) {
        this.currentPage = currentPage;
        this.totalPage = totalPage;
        this.totalCount = totalCount;
    }
}
