/*
 * Routes each HTTP request to a handler added through addWebHandler, testing them in the order
 * they were added. No locking is used, so handlers should all be added before requests arrive.
 */
package com.ym.weltero.zmx.module.webService;

import com.ym.weltero.zmx.module.webService.handler.AbstractWebHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands each request to the first added handler that intercepts its uri; 404 when none does.
 */
public class CustomHttpServer extends NanoHTTPD {

    /**
     * Insertion order is the priority order: an earlier handler whose isIntercept matches shadows
     * any later one.
     */
    private final List<AbstractWebHandler> mWebHandlers = new ArrayList<>();

    public CustomHttpServer(String hostname, int port) {
        super(hostname, port);
    }

    public void addWebHandler(AbstractWebHandler webHandler) {
        mWebHandlers.add(webHandler);
    }

    @Override
    public Response serve(String uri, Method method, Map<String, String> headers,
                          Map<String, String> parms, Map<String, String> files) {
        // The loop stops at the first match, so at most one handler answers a request.
        for (AbstractWebHandler webHandler : mWebHandlers) {
            if (webHandler.isIntercept(uri, method, headers, parms, files)) {
                return webHandler.handler(uri, method, headers, parms, files);
            }
        }
        // If no handler matches, including when none was added, the reply is a plain-text 404.
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
    }
}
