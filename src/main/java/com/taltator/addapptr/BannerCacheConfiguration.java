/*
 * Name and size are final and fixed at construction. The delegate, start flag, request
 * configuration and delay are mutable and start as null, false, null and 0. The copy constructor
 * takes every field over, sharing the delegate and request configuration by reference rather than
 * cloning them.
 */
package com.taltator.addapptr;

/**
 * Settings of a banner cache: its placement name, how many banners it keeps, and how they are
 * requested.
 */
public class BannerCacheConfiguration {
    private final String placementName;
    /**
     * No range check is made here, so zero or a negative count passes through unchanged.
     */
    private final int size;
    private BannerCache.CacheDelegate delegate;
    private boolean shouldCacheAdditionalAdAtStart;
    private BannerRequest requestConfiguration;
    private long minDelayMillis;

    public BannerCacheConfiguration(String placementName, int size) {
        this.placementName = placementName;
        this.size = size;
    }

    public BannerCacheConfiguration(BannerCacheConfiguration configuration) {
        this.placementName = configuration.placementName;
        this.size = configuration.size;
        this.delegate = configuration.delegate;
        this.shouldCacheAdditionalAdAtStart = configuration.shouldCacheAdditionalAdAtStart;
        this.requestConfiguration = configuration.requestConfiguration;
        this.minDelayMillis = configuration.minDelayMillis;
    }

    public String getPlacementName() {
        return placementName;
    }

    public int getSize() {
        return size;
    }

    public BannerCache.CacheDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BannerCache.CacheDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean shouldCacheAdditionalAdAtStart() {
        return shouldCacheAdditionalAdAtStart;
    }

    public void setShouldCacheAdditionalAdAtStart(boolean shouldCacheAdditionalAdAtStart) {
        this.shouldCacheAdditionalAdAtStart = shouldCacheAdditionalAdAtStart;
    }

    public BannerRequest getRequestConfiguration() {
        return requestConfiguration;
    }

    public void setRequestConfiguration(BannerRequest requestConfiguration) {
        this.requestConfiguration = requestConfiguration;
    }

    public long getMinDelayMillis() {
        return minDelayMillis;
    }

    public void setMinDelayMillis(long minDelayMillis) {
        this.minDelayMillis = minDelayMillis;
    }

    @Override
    public String toString() {
        // Prints only the name and size; the other settings do not appear.
        return "BannerCacheConfiguration{placementName=" + placementName + ", size=" + size + "}";
    }
}
