/*
 * Reports a tag request's URI, elapsed time and request body as a verbose_tag_response event. The
 * base class fills the shared fields first, and then these fields are added. The event has no
 * tracker URLs.
 */
package com.zalnenor.android.min;

import com.google.protobuf.ByteString;
import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;

/**
 * Diagnostic event of a sampled tag response: URL, time taken and request body.
 */
public final class TagResponseEvent extends BaseAdEvent {
    public final URI uri;
    public final long elapsedMs;
    public final byte[] requestBody;

    public TagResponseEvent(String sessionId, String placementId, Tags.GetNativeTagResponse tag, URI uri, long elapsedMs, byte[] requestBody) {
        // placementId goes to the base first and sessionId second, the reverse of this
        // constructor's order. The other base arguments are null and zeros.
        super(placementId, sessionId, tag, null, 0, 0);
        this.uri = uri;
        this.elapsedMs = elapsedMs;
        this.requestBody = requestBody;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder event) {
        super.fillEvent(event);
        event.setType("verbose_tag_response");
        // String.valueOf writes a null uri as "null". The elapsed milliseconds go into details as
        // decimal text, e.g. 250 becomes "250".
        event.setUrl(String.valueOf(uri));
        event.setDetails(String.valueOf(elapsedMs));
        // The body field is left unset when there is no request body. copyFrom copies the bytes.
        if (requestBody != null) {
            event.setBody(ByteString.copyFrom(requestBody));
        }
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        return Collections.emptyList();
    }
}
