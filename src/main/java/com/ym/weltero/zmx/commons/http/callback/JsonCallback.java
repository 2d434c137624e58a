/*
 * Callback pair that delivers a parsed BaseResponse on success or an error text on failure.
 */
package com.ym.weltero.zmx.commons.http.callback;

import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;

public interface JsonCallback {
    void onSuccess(BaseResponse response);
    void onFailure(String error);
}
