package com.selvanix.core.api;

import com.google.gson.JsonElement;

/**
 * A reply of the music API: {"status":"ok","data":...} or {"status":"failed","message":...}.
 */
public class ApiResponse {
    private String status;
    private String message;
    private JsonElement data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getData() {
        return data;
    }
}
