/*
 * Reports a task's upload outcome with a success, empty or failure code.
 */
package com.ym.weltero.zmx.module.uploader.oss;

public interface ResultCallback<T, K> {
    int CODE_SUCCESS = 100;
    int CODE_EMPTY = 200;
    int CODE_FAILED = 500;

    void onResult(int successfulCode, T data, K result);
}
