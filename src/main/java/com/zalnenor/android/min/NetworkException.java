package com.zalnenor.android.min;

/**
 * A request to a server failed.
 */
public class NetworkException extends Exception {

    public NetworkException(String message, Throwable cause) {
        // The cause is kept so the original failure stays in the stack trace.
        super(message, cause);
    }
}
