/*
 * Event for an ad request of a placement, with type "request", no asset, zero position and
 * duration, and no tracking URLs.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;

/**
 * An ad of a placement was requested.
 */
public final class AdRequestEvent extends BaseAdEvent {

    public AdRequestEvent(String placementId, String sessionKey, Tags.GetNativeTagResponse tag) {
        super(placementId, sessionKey, tag, null, 0, 0);
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder event) {
        super.fillEvent(event);
        // Written after the base fill, so it replaces any type set from getEventType.
        event.setType("request");
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        return Collections.emptyList();
    }
}
