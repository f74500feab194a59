/*
 * Reports a blocked VAST tag as a native event of type verbose_vast_tag_blocked that carries the
 * tag's URI, and supplies no tracking URLs.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;

public final class BlockedVastAd extends BaseAdEvent {
    public final URI vastUri;

    public BlockedVastAd(String adId,
                  String sessionId,
                  Tags.GetNativeTagResponse tag,
                  URI vastUri) {
        // Only the ids and the tag reach the base event; the other three base values are null and
        // zeros.
        super(adId, sessionId, tag, null, 0, 0);
        this.vastUri = vastUri;
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder event) {
        super.fillEvent(event);
        event.setType("verbose_vast_tag_blocked");
        // vastUri must not be null here, or toString throws.
        event.setUrl(vastUri.toString());
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        // A blocked tag has nothing to ping.
        return Collections.emptyList();
    }
}
