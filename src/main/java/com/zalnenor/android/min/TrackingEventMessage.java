/*
 * Reports a media event of a given AdEventType with a JSON details object. The type is exposed
 * through getEventType rather than written by fillEvent. The serving instruction version is kept
 * alongside for the event's users.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;

/**
 * A media event reported with its details as JSON.
 */
public final class TrackingEventMessage extends BaseAdEvent {
    public final int servingInstructionVersion;
    public final AdEventType type;
    public final JSONObject details;

    public TrackingEventMessage(String id, String sessionId, Tags.GetNativeTagResponse tag, int servingInstructionVersion, AdEventType type, JSONObject details) {
        // id goes to the base first and sessionId second. The other base arguments are null and
        // zeros, as in the verbose events.
        super(id, sessionId, tag, null, 0, 0);
        this.servingInstructionVersion = servingInstructionVersion;
        this.type = type;
        this.details = details;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder event) {
        super.fillEvent(event);
        if (details != null) {
            // details is written as its compact JSON text. When details is null, the field is left
            // unset.
            event.setDetails(details.toString());
        }
    }

    /**
     * Overrides the null default so the event carries its type.
     */
    @Override
    public final AdEventType getEventType() {
        return type;
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        // No tracker URLs are called after this event.
        return Collections.emptyList();
    }
}
