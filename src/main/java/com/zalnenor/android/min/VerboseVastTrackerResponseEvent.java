/*
 * Reports a tracker's response as a verbose_vast_tracker_response event. It carries the response
 * headers, request URI, tracker URL, event name, body and status, added after the base fields. It
 * mirrors the request event but takes HttpHeaders instead of a map.
 */
package com.zalnenor.android.min;

import com.google.protobuf.ByteString;
import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;

/**
 * Diagnostic event of a tracker response.
 */
public final class VerboseVastTrackerResponseEvent extends BaseAdEvent {
    public final HttpHeaders headers;
    public final URI uri;
    public final String trackerUrl;
    public final String eventName;
    public final byte[] body;
    public final int status;

    public VerboseVastTrackerResponseEvent(String adId, String sessionId, Tags.GetNativeTagResponse tag, HttpHeaders headers, URI uri, String trackerUrl, String eventName, byte[] body, int status) {
        // adId goes to the base first and sessionId second. The other arguments are null and
        // zeros.
        super(adId, sessionId, tag, null, 0, 0);
        this.headers = headers;
        this.uri = uri;
        this.trackerUrl = trackerUrl;
        this.eventName = eventName;
        this.body = body;
        this.status = status;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder event) {
        super.fillEvent(event);
        event.setType("verbose_vast_tracker_response");
        if (headers != null) {
            // HttpHeaders go through the same converter as in the tag response headers event.
            event.putAllHeaders(HeaderMapper.toProtoHeaders(headers));
        }
        event.setUrl(String.valueOf(uri));
        Checks.ifPresent(event::setTrackerUrl, trackerUrl);
        Checks.ifPresent(event::setDetails, eventName);
        // A null body leaves the field unset. Otherwise the bytes are copied into a ByteString.
        if (body != null) {
            event.setBody(ByteString.copyFrom(body));
        }
        // The status is always set, 0 included.
        event.setStatusCode(status);
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        // No tracker URLs are called for a tracker's own response event.
        return Collections.emptyList();
    }
}
