/*
 * Shared result constants; the two auth codes are strings while the rest are ints.
 */
package com.ym.weltero.zmx.commons.http.callback;

public interface ResultCode {

    int CODE_200 = 200;
    String CODE_AUTH_FAIL = "25001";
    String CODE_TOKEN_INVALID = "25002";

    int CODE_ERR = -100; // 网络超时等错误
    int CODE_ENCIPHER_ERR = 401; // 加密错误信息
    int CODE_TOKEN_EXPIRED = 400; // token过期
    int CODE_CANCEL = 999; // 取消网络请求
}
