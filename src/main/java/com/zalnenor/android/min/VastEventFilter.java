/*
 * Wraps an event tracker and drops VAST events whose type name is on the tag's blacklist while the
 * tag enables filtering; other events go to the wrapped tracker. A dropped event is sent to the
 * listener as an OmBlockedEvent only when the response is sampled for reporting and the event has
 * both an ad id and a session id. View binding and reset are forwarded unchanged.
 */
package com.zalnenor.android.min;

import android.view.View;

import com.zalnenor.proto.Tags;

public final class VastEventFilter implements EventTracker {
    public final EventTracker delegate;
    public final Tags.GetNativeTagResponse tagResponse;
    public final Callback<TrackingEvent2> blacklistListener;

    public VastEventFilter(EventTracker delegate, Tags.GetNativeTagResponse tagResponse, EventBus blacklistListener) {
        this.delegate = delegate;
        this.tagResponse = tagResponse;
        this.blacklistListener = blacklistListener;
    }

    @Override
    public final void bindView(View v) {
        delegate.bindView(v);
    }

    @Override
    public final void trackEvent(TrackingEvent2 event) {
        // Blocking needs all three conditions: the tag's filter flag, a non-null event type, and
        // the enum constant's name appearing in the config blacklist. A blacklisted type therefore
        // still passes through while the flag is off.
        final boolean isBlocked = tagResponse.getTag().getVerificationFilterEvents() && event.getEventType() != null && tagResponse.getTag().getConfig().getVastEventBlacklistList().contains(event.getEventType().name());
        if (isBlocked) {
            // blocked events are not tracked, only reported when sampling is on
            if (tagResponse.getReportingShouldSample() && event.getAdId() != null && event.getSessionId() != null) {
                blacklistListener.accept(new OmBlockedEvent(event.getAdId(), event.getSessionId(), tagResponse, event.getEventType()));
            }
        } else {
            delegate.trackEvent(event);
        }
    }

    @Override
    public final void reset() {
        delegate.reset();
    }
}
