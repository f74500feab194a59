package com.zalnenor.android;

/**
 * Options of the SDK.
 */
public class FeedAdSdkOptions {
    /**
     * Whether the device location may be sent with requests and events.
     */
    public boolean allowLocationDataUsage = false;
}
