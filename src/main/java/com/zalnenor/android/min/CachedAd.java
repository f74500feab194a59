/*
 * Holds one loaded ad together with the tag response, trackers, options, ad unit id, event context
 * and playback snapshot it was loaded with, all fixed at construction; CachedAdStore maps cache
 * keys to these objects.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

/**
 * A loaded ad kept under its cache key.
 */
public final class CachedAd {
    public final String cacheKey;
    public final Tags.GetNativeTagResponse tagResponse;
    public final AdInfo trackers;
    public final AdOptions options;
    public final String adUnitId;
    public final EventContext context;
    /**
     * Unlike the other fields, the snapshot has no getter, so callers read the public field
     * directly.
     */
    public final PlaybackSnapshot snapshot;

    /**
     * Each argument is stored as given, nulls included, and no argument is checked.
     */
    public CachedAd(String cacheKey, Tags.GetNativeTagResponse tagResponse, AdInfo trackers, AdOptions options, String adUnitId, EventContext context, PlaybackSnapshot snapshot) {
        this.cacheKey = cacheKey;
        this.tagResponse = tagResponse;
        this.trackers = trackers;
        this.options = options;
        this.adUnitId = adUnitId;
        this.context = context;
        this.snapshot = snapshot;
    }

    public final String getCacheKey() {
        return cacheKey;
    }

    public final Tags.GetNativeTagResponse getTagResponse() {
        return tagResponse;
    }

    public final AdInfo getTrackers() {
        return trackers;
    }

    public final AdOptions getOptions() {
        return options;
    }

    public final String getAdUnitId() {
        return adUnitId;
    }

    public final EventContext getContext() {
        return context;
    }
}
