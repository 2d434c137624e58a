/*
 * OkHttp interceptor that logs each call's request line, proceeds, then logs the status line with
 * the time taken, adding headers and bodies according to the level. Level and mapper are volatile
 * so a change from another thread applies from the next call; the level is copied once per call so
 * a single call never mixes settings. Bodies are printed only when they look like text and carry
 * no content encoding. The response body is buffered, not consumed, so the caller still reads all
 * of it.
 */
package com.ym.weltero.zmx.commons.http.interceptor;

import com.ym.weltero.common.log.manager.LogHelper;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Request/response logger in the manner of OkHttp's HttpLoggingInterceptor. URLs that contain an
 * entry of the mapper carry credentials (token headers, STS keys): for them only the request line
 * and the status line are logged, whatever the level.
 */
public class CustomLoggerInterceptor implements Interceptor {

    /**
     * Same charset as StandardCharsets.UTF_8; used when a content type names none.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        /** No logs. */
        NONE,
        /** Request and response lines. */
        BASIC,
        /** Request and response lines and their headers. */
        HEADERS,
        /** Request and response lines, headers and bodies. */
        BODY
    }

    public interface Logger {
        void log(String message);
    }

    /**
     * Writes each line to the app log.
     */
    public static class WriterLogger implements Logger {
        @Override
        public void log(String message) {
            LogHelper.getInstance().d("httpTag", message);
        }
    }

    private final Logger logger;
    private volatile Level level = Level.NONE;
    /**
     * Substring entries checked against the full URL; a match marks the call as sensitive.
     */
    private volatile List<String> mapper = new ArrayList<>();

    public CustomLoggerInterceptor(Logger logger) {
        this.logger = logger;
    }

    public CustomLoggerInterceptor setLevel(Level level) {
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        this.level = level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    public void setMapper(List<String> mapper) {
        // Null is replaced with an empty list so isMapped can iterate without a null check.
        this.mapper = mapper == null ? new ArrayList<String>() : mapper;
    }

    private boolean isMapped(String url) {
        for (String item : mapper) {
            // A plain substring test on the whole URL, query included: an entry "/token" matches
            // any URL containing "/token" anywhere.
            if (item != null && url.contains(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Copied to a local so this call keeps one level even if setLevel runs meanwhile.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean mapped = isMapped(request.url().toString());
        // For a mapped URL both flags end up false, so even at BODY a mapped POST logs only "-->
        // POST url (n-byte body)" and the status line.
        boolean logBody = level == Level.BODY && !mapped;
        boolean logHeaders = (logBody || level == Level.HEADERS) && !mapped;

        RequestBody requestBody = request.body();
        String requestStartMessage = "--> " + request.method() + ' ' + request.url();
        if (!logHeaders && requestBody != null) {
            // contentLength can be -1 when the size is unknown, which then appears as "(-1-byte
            // body)".
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        logger.log(requestStartMessage);

        if (logHeaders) {
            if (requestBody != null && requestBody.contentType() != null) {
                logger.log("Content-Type: " + requestBody.contentType());
            }
            logHeaders(request.headers());
            if (!logBody || requestBody == null) {
                logger.log("--> END " + request.method());
            } else if (bodyHasUnknownEncoding(request.headers())) {
                logger.log("--> END " + request.method() + " (encoded body omitted)");
            } else {
                // The body is written into a separate buffer only for logging; the request passed
                // to proceed is unchanged.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Charset charset = charsetOf(requestBody.contentType());
                if (isPlaintext(buffer)) {
                    logger.log(buffer.readString(charset));
                    logger.log("--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    logger.log("--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            logger.log("<-- HTTP FAILED: " + e);
            // Logged and rethrown so the failure still reaches the caller.
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        // -1 covers both no body and an unknown length, and is printed as "unknown-length".
        long contentLength = responseBody == null ? -1 : responseBody.contentLength();
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        // response.request() is the final request, so after a redirect this URL can differ from
        // the one on the "-->" line.
        logger.log("<-- " + response.code() + (response.message().isEmpty() ? "" : ' ' + response.message())
                + ' ' + response.request().url() + " (" + tookMs + "ms"
                + (!logHeaders ? ", " + bodySize + " body" : "") + ')');

        if (logHeaders) {
            logHeaders(response.headers());
            if (!logBody || responseBody == null) {
                logger.log("<-- END HTTP");
            } else if (bodyHasUnknownEncoding(response.headers())) {
                logger.log("<-- END HTTP (encoded body omitted)");
            } else {
                BufferedSource source = responseBody.source();
                // Pulls the whole body into the source's own buffer, so logging sees all of it
                // while the caller later reads the same bytes from that source.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();
                if (!isPlaintext(buffer)) {
                    logger.log("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    // Returns at once for binary bodies, skipping the text and closing lines
                    // below.
                    return response;
                }
                if (contentLength != 0) {
                    // Reads from a clone so the caller's buffer is not drained; a declared length
                    // of 0 skips printing an empty line.
                    logger.log(buffer.clone().readString(charsetOf(responseBody.contentType())));
                }
                logger.log("<-- END HTTP (" + buffer.size() + "-byte body)");
            }
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            logger.log(headers.name(i) + ": " + headers.value(i));
        }
    }

    private static Charset charsetOf(MediaType contentType) {
        return contentType != null ? contentType.charset(UTF8) : UTF8;
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small
     * sample of code points to detect unicode control characters commonly used in binary file
     * signatures.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most the first 64 bytes and at most 16 code points: a buffer starting
            // with a NUL byte is judged binary, while tabs and newlines pass because they count as
            // whitespace.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private static boolean bodyHasUnknownEncoding(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // Any encoding other than "identity", compared without case, means the bytes are
        // compressed or transformed, so the body is left out.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
