/*
 * Event describing a VAST tag response in full: it keeps the response headers, tag URL, a
 * description, status code and body, and writes them into a native event of type
 * verbose_vast_tag_response after the base fields. It carries no tracking URLs.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;
import com.google.protobuf.ByteString;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;

public final class VerboseVastTagEvent extends BaseAdEvent {
    public final HttpHeaders headers;
    public final URI tagUrl;
    public final String description;
    public final int status;
    public final byte[] body;

    public VerboseVastTagEvent(String placementId, String requestId, Tags.GetNativeTagResponse tagResponse, HttpHeaders headers, URI tagUrl, String description, int status, byte[] body) {
        super(placementId, requestId, tagResponse, null, 0, 0);
        this.headers = headers;
        this.tagUrl = tagUrl;
        this.description = description;
        this.status = status;
        this.body = body;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder builder) {
        // Base fields are filled first, so the fields set below replace any the base sets on the
        // same builder.
        super.fillEvent(builder);
        builder.setType("verbose_vast_tag_response");
        // Headers go through HeaderMapper.toProtoHeaders, giving one message per header name with
        // all of its values.
        builder.putAllHeaders(HeaderMapper.toProtoHeaders(headers));
        builder.setUrl(tagUrl.toString());
        builder.setDetails(description);
        builder.setStatusCode(status);
        // ByteString.copyFrom copies the array, so later changes to body do not alter the event.
        builder.setBody(ByteString.copyFrom(body));
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        return Collections.emptyList();
    }
}
