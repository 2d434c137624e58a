/*
 * An OkHttp request body that carries one part's bytes as application/octet-stream. It aborts
 * before writing if the shared UploadPauseCallBack is paused. The abort throws
 * UploadPauseException, an IOException that multiPartUpload turns into CODE_PAUSE.
 */
package com.ym.weltero.zmx.module.uploader.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class PauseRequestBody extends RequestBody {

    private UploadPauseCallBack pauseCallBack;
    private byte[] data;
    public static final String DEFAULT_MINE = "application/octet-stream";
    public PauseRequestBody(byte[] data, UploadPauseCallBack pauseCallBack) {
        this.data = data;
        this.pauseCallBack = pauseCallBack;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(DEFAULT_MINE);
    }

    @Override
    public long contentLength() throws IOException {
        return data.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Checked once per write; a pause set after this point does not stop the current part.
        if (pauseCallBack != null && pauseCallBack.isPause()) {
            throw new UploadPauseException();
        }
        sink.write(data);
    }

    class UploadPauseException extends IOException{
    }

}
