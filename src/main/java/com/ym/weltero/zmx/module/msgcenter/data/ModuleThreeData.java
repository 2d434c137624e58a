package com.ym.weltero.zmx.module.msgcenter.data;

/**
 * Message with an icon, a link, a title and a description, plus the shared fields of
 * AbstractModuleData.
 */
public class ModuleThreeData extends AbstractModuleData {

    public int duration;

    public String iconUrl;

    public String link;

    public String title;

    public String desc;

    /**
     * Lists this type's fields first and then the inherited ones, with string fields wrapped in
     * single quotes.
     */
    @Override
    public String toString() {
        return "ModuleThreeData{" +
                "duration=" + duration +
                ", iconUrl='" + iconUrl + '\'' +
                ", link='" + link + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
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
