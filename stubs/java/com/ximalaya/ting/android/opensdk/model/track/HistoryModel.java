// Stand-in for the Ximalaya open SDK (not served): the JSON model the car app answers with.
package com.ximalaya.ting.android.opensdk.model.track;

public class HistoryModel {
    private Track track;
    private long updateAt;

    public Track getTrack() { return track; }
    public long getUpdateAt() { return updateAt; }
    public void setTrack(Track track, long updateAt) {
        this.track = track;
        this.updateAt = updateAt;
    }
}
