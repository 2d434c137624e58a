package com.selvanix.core.exceptions;

/**
 * The user's access token has expired or was refused (HTTP 401).
 */
public class AuthExpiredException extends Exception {
    public AuthExpiredException(String message) {
        super(message);
    }
}
