package com.zalnenor.android.min;

/**
 * A request could not be made or answered; offline it is a connectivity error.
 */
public class RequestException extends NetworkException implements ErrorReasonException {
    public final boolean offline;

    public RequestException(String message, Throwable cause, boolean offline) {
        super(message, cause);
        this.offline = offline;
    }

    @Override
    public ErrorReason getErrorReason() {
        // Every failure that is not offline, including HTTP error statuses, counts as a network
        // error.
        return offline ? ErrorReason.ErrorReasonNoConnectivity : ErrorReason.ErrorReasonNetwork;
    }
}
