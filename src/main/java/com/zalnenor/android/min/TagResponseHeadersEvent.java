/*
 * Reports a tag response's headers, reason phrase and status code as a
 * verbose_tag_response_headers event. These are added after the base class fills the shared
 * fields. The event has no tracker URLs.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;

/**
 * Diagnostic event of a sampled tag response: headers, reason and status.
 */
public final class TagResponseHeadersEvent extends BaseAdEvent {
    public final HttpHeaders headers;
    public final String reason;
    public final int status;

    public TagResponseHeadersEvent(String sessionId, String placementId, Tags.GetNativeTagResponse tag, HttpHeaders headers, String reason, int status) {
        // placementId goes to the base first and sessionId second, the reverse of this
        // constructor's parameter order.
        super(placementId, sessionId, tag, null, 0, 0);
        this.headers = headers;
        this.reason = reason;
        this.status = status;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder event) {
        super.fillEvent(event);
        event.setType("verbose_tag_response_headers");
        if (headers != null) {
            // Headers are converted to the proto header map only when present.
            event.putAllHeaders(HeaderMapper.toProtoHeaders(headers));
        }
        // The reason phrase is carried in the details field.
        Checks.ifPresent(event::setDetails, reason);
        // The status is always written, so a status of 0 is sent as 0.
        event.setStatusCode(status);
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        return Collections.emptyList();
    }
}
