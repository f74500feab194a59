/*
 * Reports a VAST event that was blocked. fillEvent marks it as verbose_vast_event_blocked and puts
 * the blocked event's name in the details, and the event carries no tracker URLs to call.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;

/**
 * Diagnostic event for a VAST event dropped by the tag's blacklist.
 */
public final class OmBlockedEvent extends BaseAdEvent {
    public final AdEventType blocked;

    public OmBlockedEvent(String adId, String sessionId, Tags.GetNativeTagResponse tag, AdEventType blocked) {
        // There is no asset, and position and duration are 0 because the report is not tied to
        // playback.
        super(adId, sessionId, tag, null, 0, 0);
        this.blocked = blocked;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder event) {
        super.fillEvent(event);
        event.setType("verbose_vast_event_blocked");
        event.setDetails(EventStateMapper.toEventName(blocked));
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        // An empty list means the event only reaches the SDK's own reporting and no tracker URL is
        // called.
        return Collections.emptyList();
    }
}
