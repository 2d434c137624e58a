/*
 * Callback pair that delivers a raw string on success or an error text on failure.
 */
package com.ym.weltero.zmx.commons.http.callback;

public interface StringCallback {
    void onSuccess(String data);
    void onFailure(String error);
}
