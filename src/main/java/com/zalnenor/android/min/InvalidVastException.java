/*
 * Exception for VAST that failed validation, keeping a caller-chosen error code and putting the
 * offending XML in its message.
 */
package com.zalnenor.android.min;

public final class InvalidVastException extends VastException {
    public final int errorCode;

    public InvalidVastException(String invalidXml, int errorCode) {
        super("invalid vast: " + invalidXml, null);
        this.errorCode = errorCode;
    }

    @Override
    public final int getErrorCode() {
        return errorCode;
    }
}
