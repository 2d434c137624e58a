package com.ym.weltero.zmx.module.msgcenter.data;

import java.io.Serializable;

/**
 * Holds the fields shared by every message-center message type; it is Serializable so a subclass
 * can be passed in an intent extra.
 */
public abstract class AbstractModuleData implements Serializable {

    public String configId;

    public int viewType;

    public int showMoment;

    public long startTime;

    public long endTime;

    public String terminalId;

    public int priority;

    public String content;

    public int frequency;

    public int eventCode;

    public int read;

    public int showStatus;
}
