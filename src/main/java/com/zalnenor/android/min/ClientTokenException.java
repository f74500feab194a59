package com.zalnenor.android.min;

/**
 * The client token cannot be read.
 */
public final class ClientTokenException extends Exception {

    public ClientTokenException(String message, Throwable cause) {
        // Keeps the cause so the read failure shows in the stack trace.
        super(message, cause);
    }
}
