/*
 * Reports one Open Measurement session step for a placement. The caller supplies the event type
 * and status code, fillEvent writes them over the base fields, and the event calls no tracker
 * URLs.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;

/**
 * Status of the Open Measurement session of a placement.
 */
public final class OmSessionStatusEvent extends BaseAdEvent {
    public final String type;
    public final int status;

    public OmSessionStatusEvent(String placementId, String sessionKey, Tags.GetNativeTagResponse tag, String type, int status) {
        // There is no asset, and position and duration are 0 because the event describes the
        // session rather than playback.
        super(placementId, sessionKey, tag, null, 0, 0);
        this.type = type;
        this.status = status;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder event) {
        super.fillEvent(event);
        // The type comes from the caller, for example om_session_start, and the status code
        // follows OmSessionStatus, where 1 means success.
        event.setType(type);
        event.setStatusCode(status);
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        return Collections.emptyList();
    }
}
