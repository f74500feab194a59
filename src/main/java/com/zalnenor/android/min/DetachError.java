package com.zalnenor.android.min;

/**
 * An ad view failed while being attached or detached.
 */
public final class DetachError extends NativeAdError {

    /**
     * adId and key are passed up to NativeAdError unchanged.
     */
    public DetachError(String message, Throwable cause, String adId, String key) {
        super(message, cause, adId, key);
    }
}
