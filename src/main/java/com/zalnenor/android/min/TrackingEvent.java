package com.zalnenor.android.min;

/**
 * One VAST tracker: its event type, URL and offset.
 */
public final class TrackingEvent {
    public final AdEventType type;
    public final String url;
    /**
     * The offset is kept as given and may be null.
     */
    public final String offset;

    public TrackingEvent(AdEventType type, String url, String offset) {
        this.type = type;
        this.url = url;
        this.offset = offset;
    }

    public final String getUrl() {
        return url;
    }
}
