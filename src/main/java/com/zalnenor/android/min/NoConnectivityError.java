/*
 * Error for a missing internet connection: a fixed message, the given cause, ad id and key, two
 * null arguments and 301 passed to NativeAdError, while getErrorCode returns 6 and the reason is
 * ErrorReasonNoConnectivity.
 */
package com.zalnenor.android.min;

public final class NoConnectivityError extends NativeAdError {

    public NoConnectivityError(Throwable cause, String adId, String key) {
        super("no connection to the internet", cause, adId, key, null, null, 301);
    }

    @Override
    public final int getErrorCode() {
        return 6;
    }

    @Override
    public final ErrorReason getReason() {
        return ErrorReason.ErrorReasonNoConnectivity;
    }
}
