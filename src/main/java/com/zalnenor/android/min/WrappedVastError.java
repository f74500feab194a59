/*
 * An ad error for one asset URL that failed, keeping the URL, the cause and the error URLs. Its
 * message is "error loading " followed by the URL, and the code defaults to 405 when none is
 * given.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

import java.util.Collection;

/**
 * A failure of an asset URL, wrapped with the ad's error URLs.
 */
public final class WrappedVastError extends NativeAdError {
    public final String url;

    public WrappedVastError(Throwable cause, String url, String adId, String key, Tags.GetNativeTagResponse tagResponse, Collection<String> urls, int code) {
        super("error loading " + url, cause, adId, key, tagResponse, urls, code);
        this.url = url;
    }

    public WrappedVastError(Throwable cause, String url, String adId, String key, Tags.GetNativeTagResponse tagResponse, Collection<String> urls) {
        this(cause, url, adId, key, tagResponse, urls, 405);
    }
}
