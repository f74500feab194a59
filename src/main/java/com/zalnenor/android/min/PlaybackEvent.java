/*
 * Impression event sent when playback starts. It is always of type impression, and its tracker
 * URLs are the URLs of the ad info's impression trackers.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Sent once when playback starts: the impression with the ad's impression trackers.
 */
public final class PlaybackEvent extends BaseAdEvent {
    public final AdInfo info;

    public PlaybackEvent(String adId, String key, Tags.GetNativeTagResponse tag, AdInfo info, AdAsset asset, int duration, int position) {
        super(adId, key, tag, asset, position, duration);
        this.info = info;
    }

    @Override
    public final AdEventType getEventType() {
        return AdEventType.impression;
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        // A missing ad info or a missing impression entry both give an empty list instead of null.
        List<TrackingEvent> trackers = info == null ? null : info.getEventUrls().get(AdEventType.impression);
        return trackers == null ? Collections.emptyList()
                : FilteredList.of(trackers).map((Mapper<TrackingEvent, String>) TrackingEvent::getUrl).items;
    }
}
