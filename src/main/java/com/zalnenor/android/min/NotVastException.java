package com.zalnenor.android.min;

/**
 * The document is no VAST, code 100.
 */
public final class NotVastException extends VastException {

    public NotVastException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public final int getErrorCode() {
        // The same fixed code is used for any document that is not VAST, whatever the cause.
        return 100;
    }
}
