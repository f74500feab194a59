/*
 * Error event for a failed VAST tracker: on top of the base error event's fields it sets the type
 * verbose_vast_tracker_failed, adds the tracker URL and puts the tracker ID in the details field,
 * and reports no tracking URLs of its own.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;

public final class VerboseVastTrackerFailedEvent extends ErrorEvent {
    public final String trackerId;
    public final String trackerUrl;

    public VerboseVastTrackerFailedEvent(String placementId, String requestId, Tags.GetNativeTagResponse tagResponse, Throwable error, ErrorReason reason, String trackerId, String trackerUrl) {
        super(placementId, requestId, tagResponse, null, error, reason);
        this.trackerId = trackerId;
        this.trackerUrl = trackerUrl;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder builder) {
        super.fillEvent(builder);
        // Set after the base fill, so this type replaces any the base wrote.
        builder.setType("verbose_vast_tracker_failed");
        builder.setTrackerUrl(trackerUrl);
        builder.setDetails(trackerId);
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        return Collections.emptyList();
    }
}
