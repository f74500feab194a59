package com.zalnenor.android.min;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A parsed VAST ad. Durations and the skip offset are in milliseconds; -1 means no skip offset.
 */
public interface AdInfo {
    Map<AdEventType, List<TrackingEvent>> getEventUrls();

    List<VastMediaFile> getMediaFiles();

    String getClickThrough();

    String getAdId();

    long getSkipOffset();

    Collection<TrackingKey> getEvents();

    List<TagGroup> getOverlays();

    long getDuration();

    String getVideoUrl();

    /**
     * Default null for ads with no type or parameters; implementations override these.
     */
    default String getAdType() {
        return null;
    }

    default String getAdParameters() {
        return null;
    }
}
