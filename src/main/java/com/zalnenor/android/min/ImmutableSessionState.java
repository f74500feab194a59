/*
 * Captures one fixed state of a placement session: its id, placement, tag response, creative
 * trackers, player state and extra string values. All fields are final, so a changed state needs a
 * new instance.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

import java.util.Map;

/**
 * One state of a placement session.
 */
public final class ImmutableSessionState implements SessionState {
    public final String id;
    public final String placementId;
    public final Tags.GetNativeTagResponse response;
    public final AdInfo creative;
    public final PlayerState state;
    public final Map<String, String> extras;

    public ImmutableSessionState(String id, String placementId, Tags.GetNativeTagResponse response, AdInfo creative, PlayerState state, Map<String, String> extras) {
        this.id = id;
        this.placementId = placementId;
        this.response = response;
        this.creative = creative;
        this.state = state;
        // The extras map is stored by reference, so its contents can still change after
        // construction.
        this.extras = extras;
    }
}
