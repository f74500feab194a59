package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST error with its code and the error URLs found so far.
 */
public abstract class VastException extends Exception {
    /**
     * Starts empty; error URLs are added after construction.
     */
    public final List<String> errors = new ArrayList<>();

    public VastException(String message) {
        super(message);
    }

    public VastException(String message, Throwable cause) {
        super(message, cause);
    }

    public abstract int getErrorCode();
}
