package com.valtevex.adsdk.zhouyou.http.exception;

/** A failed request: the message tells the HTTP status, or what failed when no response came. */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
