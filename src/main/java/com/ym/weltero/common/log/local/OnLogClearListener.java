/*
 * Reports how clearing old log files ended: success, or failure with a status and a message.
 */
package com.ym.weltero.common.log.local;

public interface OnLogClearListener {
    void onLogClearSuccess();

    void onLogClearFailed(int status, String msg);
}
