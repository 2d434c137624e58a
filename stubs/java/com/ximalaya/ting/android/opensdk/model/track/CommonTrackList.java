// Stand-in for the Ximalaya open SDK (not served): the JSON model the car app answers with.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class CommonTrackList<T> {
    private int totalPage;
    private int totalCount;
    private List<T> tracks;

    public int getTotalPage() { return totalPage; }
    public int getTotalCount() { return totalCount; }
    public List<T> getTracks() { return tracks; }
    public void setTracks(List<T> tracks) { this.tracks = tracks; }
    public void setTotal(int totalPage, int totalCount) {
        this.totalPage = totalPage;
        this.totalCount = totalCount;
    }
}
