/*
 * Error event for an asset that fills a native event of type "verbose_asset_error" and returns no
 * tracking URLs.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;

/**
 * Diagnostic error of an asset; it calls no trackers.
 */
public final class AdErrorEvent extends ErrorEvent {

    public AdErrorEvent(String adId, String sessionId, Tags.GetNativeTagResponse tag, AdAsset asset, Throwable error, ErrorReason reason) {
        super(adId, sessionId, tag, asset, error, reason);
    }

    @Override
    public final void fillEvent(com.zalnenor.proto.Models.NativeEvent.Builder event) {
        super.fillEvent(event);
        // Set after super.fillEvent, so it replaces any type the base wrote.
        event.setType("verbose_asset_error");
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        return Collections.emptyList();
    }
}
