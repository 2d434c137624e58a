package com.selvanix.core.exceptions;

/**
 * The API answered with a status other than "ok".
 */
public class ResponseErrorException extends Exception {
    public ResponseErrorException(String message) {
        super(message);
    }
}
