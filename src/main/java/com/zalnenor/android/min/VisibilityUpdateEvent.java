/*
 * Event telling listeners that an ad view was shown or hidden at a playback position. It adds no
 * tracking URLs and writes type visibility_update plus the flag onto the outgoing event after the
 * base fields.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models;
import com.zalnenor.proto.Tags;

import java.util.Collection;
import java.util.Collections;

public final class VisibilityUpdateEvent extends BaseAdEvent {
    public boolean visible;

    public VisibilityUpdateEvent(String placementId, String sessionKey, Tags.GetNativeTagResponse adRequest, AdAsset asset, int position, int duration, boolean visible) {
        super(placementId, sessionKey, adRequest, asset, position, duration);
        this.visible = visible;
    }

    @Override
    public final Collection<String> getTrackingUrls() {
        return Collections.emptyList();
    }

    @Override
    public final void fillEvent(Models.NativeEvent.Builder event) {
        super.fillEvent(event);
        event.setType("visibility_update")
                .setVisible(visible);
    }
}
