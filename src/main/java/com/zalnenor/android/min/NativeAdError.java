/*
 * Error type for one ad that bundles the placement id, cache key, tag response, error tracker URLs
 * and a numeric code. Subclasses override getReason and pass their own code through the full
 * constructor.
 */
package com.zalnenor.android.min;

import com.zalnenor.android.FeedAdError;
import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;

/**
 * An ad error that carries the ad it belongs to and the error tracker URLs to call.
 */
public class NativeAdError extends FeedAdError {
    public final String adId;
    public final String key;
    public final Tags.GetNativeTagResponse tagResponse;
    public final Collection<String> urls;
    public final int code;

    public NativeAdError(String message, Throwable cause, String adId, String key) {
        // The short form has no tag response and no trackers, and it uses code 900.
        this(message, cause, adId, key, null, null, 900);
    }

    public NativeAdError(String message, Throwable cause, String adId, String key, Tags.GetNativeTagResponse tagResponse, Collection<String> urls, int code) {
        super(message, cause);
        this.adId = adId;
        this.key = key;
        this.tagResponse = tagResponse;
        // A null list is replaced with an empty one, so getUrls never returns null and callers can
        // iterate without a check.
        this.urls = urls == null ? Collections.emptyList() : urls;
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    /**
     * The base class reports an unknown reason and severity 1; subclasses such as the playback
     * errors override the reason.
     */
    public ErrorReason getReason() {
        return ErrorReason.ErrorReasonUnknown;
    }

    public int getSeverity() {
        return 1;
    }

    public final String getCacheKey() {
        return key;
    }

    public final Tags.GetNativeTagResponse getTagResponse() {
        return tagResponse;
    }

    public final Collection<String> getUrls() {
        return urls;
    }
}
