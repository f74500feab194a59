/*
 * Reports a tracker request before it is sent, as a verbose_vast_tracker_request event. It carries
 * the headers as a plain map, the request URI, the tracker URL and the event name, added after the
 * base class fills the shared fields. The event has no tracker URLs of its own.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Diagnostic event of a tracker request about to go.
 */
public final class VerboseErrorTrackerEvent extends BaseAdEvent {
    public final Map<String, String> headers;
    public final URI uri;
    public final String trackerUrl;
    public final String eventName;

    public VerboseErrorTrackerEvent(String adId, String sessionId, Tags.GetNativeTagResponse tag, Map<String, String> headers, URI uri, String trackerUrl, String eventName) {
        // adId goes to the base first and sessionId second. The other arguments are null and
        // zeros, as in the other verbose events.
        super(adId, sessionId, tag, null, 0, 0);
        this.headers = headers;
        this.uri = uri;
        this.trackerUrl = trackerUrl;
        this.eventName = eventName;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder event) {
        super.fillEvent(event);
        event.setType("verbose_vast_tracker_request");
        if (headers != null) {
            // Headers here are a string map, so the map variant of the converter is used. A null
            // map leaves the headers unset.
            event.putAllHeaders(HeaderMapper.toProtoHeadersFromMap(headers));
        }
        // A null uri is written as the text "null".
        event.setUrl(String.valueOf(uri));
        Checks.ifPresent(event::setTrackerUrl, trackerUrl);
        // The event name goes into the details field.
        Checks.ifPresent(event::setDetails, eventName);
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        return Collections.emptyList();
    }
}
