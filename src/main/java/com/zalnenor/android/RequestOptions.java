/*
 * Mutable holder of a request's placement context and web content URL; FeedAd substitutes a fresh
 * instance when the app passes null, so readers must handle null values.
 */
package com.zalnenor.android;

/**
 * Options of one ad request; both values may be null.
 */
public class RequestOptions {
    private PlacementContext placementContext;
    private String webContentURL;

    public PlacementContext getPlacementContext() {
        return placementContext;
    }

    public void setPlacementContext(PlacementContext placementContext) {
        this.placementContext = placementContext;
    }

    public String getWebContentURL() {
        return webContentURL;
    }

    public void setWebContentURL(String webContentURL) {
        this.webContentURL = webContentURL;
    }
}
