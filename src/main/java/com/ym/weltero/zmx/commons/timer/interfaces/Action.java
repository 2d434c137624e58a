/*
 * Callback with no arguments that may throw any exception.
 */
package com.ym.weltero.zmx.commons.timer.interfaces;

public interface Action {
    void run() throws Exception;
}
