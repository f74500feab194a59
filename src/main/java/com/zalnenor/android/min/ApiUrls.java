package com.zalnenor.android.min;

import java.net.URI;

/**
 * Paths of the video ad server API, resolved against its base URL. The base URL is a setting: set
 * it before FeedAd.init to point the SDK at another server.
 */
public final class ApiUrls {
    public static volatile String baseUrl = System.getProperty("zalnenor.api.base", "https://api.video-ads.example/");

    public static URI resolve(String path) {
        // The added slash makes base "x/v1" plus "ads" give "x/v1/ads", not "x/ads".
        return URI.create(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/").resolve(path);
    }
}
