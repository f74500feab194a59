/*
 * Player event that carries its own tracking URLs, either looked up from the parsed ad for its
 * event type or passed in directly.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A player event with the ad's trackers of its type (or the given URLs).
 */
public final class AdEventMessage extends BaseAdEvent {
    public final AdEventType type;
    public final Collection<String> urls;

    public AdEventMessage(String adId, String key, Tags.GetNativeTagResponse tag, AdEventType type, AdInfo info, AdAsset asset, int duration, int position, boolean empty) {
        super(adId, key, tag, asset, position, duration);
        this.type = type;
        // No lookup happens when empty is true or info is null, and a type with no map entry also
        // gives null, which becomes an empty list below.
        List<TrackingEvent> trackers = empty || info == null ? null : info.getEventUrls().get(type);
        // Maps each TrackingEvent to its URL string, e.g. two start trackers give two URLs.
        this.urls = trackers == null ? Collections.emptyList()
                : FilteredList.of(trackers).map((Mapper<TrackingEvent, String>) TrackingEvent::getUrl).items;
    }

    /**
     * Position comes before duration here, while the first constructor takes duration first.
     */
    public AdEventMessage(String adId, Tags.GetNativeTagResponse tag, AdEventType type, Collection<String> urls, AdAsset asset, int position, int duration, String key) {
        super(adId, key, tag, asset, position, duration);
        this.type = type;
        // A null urls becomes an empty list, so getTrackingUrls returns null from neither
        // constructor.
        this.urls = urls == null ? Collections.emptyList() : urls;
    }

    @Override
    public final AdEventType getEventType() {
        return type;
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        return urls;
    }
}
