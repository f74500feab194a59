/*
 * Verbose event describing a VAST tag request. It carries the tag URL, a request id and query
 * parameters, and writes them after the base fields as the event's url, details and parameter map.
 * No asset is attached, progress and duration are fixed at zero, and the empty tracking URL list
 * means only the native event is sent.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class VastTagRequestEvent extends BaseAdEvent {
    public final String requestId;
    public final String requestUrl;
    public final Map<String, String> queryParams;

    public VastTagRequestEvent(String adId, String sessionId, Tags.GetNativeTagResponse tag, String vastTagUrl, String requestId, Map<String, String> queryParams) {
        super(adId, sessionId, tag, null, 0, 0);
        this.requestUrl = vastTagUrl;
        this.requestId = requestId;
        this.queryParams = queryParams;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder builder) {
        super.fillEvent(builder);
        builder.setType("verbose_vast_tag_request");
        builder.setUrl(this.requestUrl);
        builder.setDetails(this.requestId);
        builder.putAllParameters(this.queryParams);
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        return Collections.emptyList();
    }
}
