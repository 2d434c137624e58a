package com.ym.weltero.zmx.module.msgcenter.data;

/**
 * Message carrying an image URL, a link and a duration, plus the shared fields of
 * AbstractModuleData.
 */
public class ModuleTwoData extends AbstractModuleData {

    public int duration;

    public String imgUrl;

    public String link;

    /**
     * Lists the three fields of this type before the inherited ones, with string values quoted so
     * that null and empty values can be told apart.
     */
    @Override
    public String toString() {
        return "ModuleTwoData{" +
                "duration=" + duration +
                ", imgUrl='" + imgUrl + '\'' +
                ", link='" + link + '\'' +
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
