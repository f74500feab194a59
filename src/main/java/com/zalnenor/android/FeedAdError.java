package com.zalnenor.android;

/**
 * An error the SDK reports to the app.
 */
public class FeedAdError extends Exception {

    public FeedAdError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message given to the constructor, as getMessage() returns it.
     */
    public String getErrorMessage() {
        return getMessage();
    }
}
