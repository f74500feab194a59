/*
 * Defines what each reported event supplies. fillEvent writes the event's fields into a
 * NativeEvent builder, and getTrackingUrls lists the URLs to call after it. Every other method has
 * a default: null for references, an empty list for assets, zero for numbers,
 * PlacementContextUnknown and MacroMode.ENCODE. An implementation overrides only what it carries.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * An event that the SDK reports to the ad server; its tracker URLs are called after it.
 */
public interface TrackingEvent2 {
    void fillEvent(Models.NativeEvent.Builder event);

    Collection<String> getTrackingUrls();

    default AdEventType getEventType() {
        return null;
    }

    default Tags.GetNativeTagResponse getTag() {
        return null;
    }

    default EventContext getEventContext() {
        return null;
    }

    default Map<String, String> getExtraHeaders() {
        return null;
    }

    default String getAdId() {
        return null;
    }

    default String getSessionId() {
        return null;
    }

    default String getMessage() {
        return null;
    }

    default String getAdType() {
        return null;
    }

    default String getCacheKey() {
        return null;
    }

    /**
     * Unlike the other reference defaults, this one is an empty list, not null, so callers can
     * iterate without a null check.
     */
    default Collection<TrackingKey> getAssets() {
        return Collections.emptyList();
    }

    default PlacementContextType getPlacementContext() {
        return PlacementContextType.PlacementContextUnknown;
    }

    default MacroMode getEncodingMode() {
        return MacroMode.ENCODE;
    }

    default int getRetryCount() {
        return 0;
    }

    default long getTimestamp() {
        return 0;
    }

    default int getErrorCode() {
        return 0;
    }

    default URI getAssetUri() {
        return null;
    }
}
