package com.ym.weltero.zmx.module.msgcenter.data;

/**
 * Message carrying sound settings, an icon and a POI search request; PoiListFragment reads it from
 * the activity intent under "msgInfoDetail".
 */
public class ModuleOneData extends AbstractModuleData {

    public int audible;

    public int duration;

    public String voiceWords;

    public String iconName;

    public String iconUrl;

    /**
     * The search keyword; when it is empty the nearby search is skipped.
     */
    public String poi;

    /**
     * Multiplied by 1000 by PoiListFragment to give the search radius in metres, and sent back
     * unchanged in the VIP request.
     */
    public int poiScope;

    @Override
    public String toString() {
        return "ModuleOneData{" +
                "audible=" + audible +
                ", duration=" + duration +
                ", voiceWords='" + voiceWords + '\'' +
                ", iconName='" + iconName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", poi='" + poi + '\'' +
                ", poiScope=" + poiScope +
                ", configId='" + configId + '\'' +
                ", viewType=" + viewType +
                ", showMoment=" + showMoment +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", terminalId='" + terminalId + '\'' +
                ", priority=" + priority +
                ", content='" + content + '\'' +
                ", frequency=" + frequency +
                ", eventCode=" + eventCode +
                ", read=" + read +
                ", showStatus=" + showStatus +
                '}';
    }
}
