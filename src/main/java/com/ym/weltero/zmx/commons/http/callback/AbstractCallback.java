/*
 * Adapts OkHttp's two-way callback into a single onResult(status, Result) hook. Transport errors,
 * non-2xx replies and missing bodies all arrive as status false with a null payload and a message,
 * while a successful reply arrives as status true with the body text as the payload.
 */
package com.ym.weltero.zmx.commons.http.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class AbstractCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        // The failure message is the request URL joined to the exception text by "==".
        String url = call.request().url().url().toString();
        this.onResult(false, new Result(null, url + "==" + e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            this.onResult(false, new Result(null, "response is not success"));
            return;
        }
        ResponseBody body = response.body();
        if (body == null) {
            this.onResult(false, new Result(null, "ResponseBody is null"));
            return;
        }
        this.onResult(true, new Result(body.string(), "response is success"));
    }

    public abstract void onResult(boolean status, Result result);

    public static class Result {
        public Object result;
        public String message;

        public Result(Object result, String message) {
            this.result = result;
            this.message = message;
        }
    }
}
