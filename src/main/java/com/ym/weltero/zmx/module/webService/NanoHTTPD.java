package com.ym.weltero.zmx.module.webService;

/**
 * The project's name for the NanoHTTPD server of org.nanohttpd:nanohttpd 2.3.1. Its member types
 * (Method, Response, AsyncRunner, ClientHandler) and static factories are inherited, so the
 * handlers use them through this class.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    public NanoHTTPD(String hostname, int port) {
        super(hostname, port);
    }
}
