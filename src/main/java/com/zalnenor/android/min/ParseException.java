package com.zalnenor.android.min;

/**
 * A response could not be read.
 */
public final class ParseException extends Exception {

    public ParseException(Throwable cause) {
        // The message is taken from the cause's toString.
        super(cause);
    }
}
