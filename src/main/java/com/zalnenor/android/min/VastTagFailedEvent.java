/*
 * Error event for a VAST tag failure. It is built from a VastException and an error reason with no
 * asset attached. After the base error fields are filled, it sets the type
 * "verbose_vast_tag_failed" and puts the tag URL in details when one is known. It has no tracker
 * URLs, so NativeEventSender calls no third-party trackers for it.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;

public final class VastTagFailedEvent extends ErrorEvent {
    public final String tagUrl;

    public VastTagFailedEvent(String adId, String sessionId, Tags.GetNativeTagResponse tag, VastException cause, ErrorReason errorReason, String tagUrl) {
        super(adId, sessionId, tag, null, cause, errorReason);
        this.tagUrl = tagUrl;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder builder) {
        super.fillEvent(builder);
        builder.setType("verbose_vast_tag_failed");
        if (tagUrl != null) {
            builder.setDetails(tagUrl);
        }
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        return Collections.emptyList();
    }
}
