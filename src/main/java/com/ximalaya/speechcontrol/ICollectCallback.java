/*
 * Reports the outcome of a collect request: success or defail.
 */
package com.ximalaya.speechcontrol;

public interface ICollectCallback {
    void success();

    void defail();
}
