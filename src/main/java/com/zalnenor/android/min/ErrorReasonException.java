package com.zalnenor.android.min;

/**
 * An exception that tells its error reason.
 */
public interface ErrorReasonException {
    /**
     * An interface, so exceptions of any superclass can carry a reason.
     */
    ErrorReason getErrorReason();
}
