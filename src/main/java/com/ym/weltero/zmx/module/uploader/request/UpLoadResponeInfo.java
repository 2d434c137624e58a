/*
 * Result of an upload request: a code plus optional data and message. Codes copied from the
 * server's JSON "code" field (200, 413, 503, …) sit beside local ones: 1001 for a request
 * exception and 1002 for a pause. UploadRequest also uses -1 for an HTTP failure or an empty or
 * unparsable body.
 */
package com.ym.weltero.zmx.module.uploader.request;

import org.json.JSONObject;

public class UpLoadResponeInfo {

    public JSONObject data;
    public int code;
    public String message;

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NETWORK_ERROR = 1001;
    public static final int CODE_PAUSE = 1002;
    public static final int CODE_IS_EXIST = 413;
    public static final int CODE_EXPIRED = 503;
    public static final int CODE_PARAMS_ERROR = 501;
    public static final int CODE_TOTAL_HASH_ERROR = 412;
    public static final int CODE_PART_HASH_ERROR = 411;

    public UpLoadResponeInfo(int code, JSONObject data, String message) {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    /**
     * Only 200 counts as success; 413 and the local codes do not.
     */
    public boolean isSuccess(){
        return this.code == CODE_SUCCESS;
    }

    public static UpLoadResponeInfo create(int code, JSONObject data, String message) {
        return new UpLoadResponeInfo(code, data, message);
    }

}
