/*
 * Copies each field of an ImmutableSessionState into public fields that can be changed one by one.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags;

import java.util.Map;

/**
 * A changeable copy of a session state.
 */
public final class SessionBuilder {
    public String id;
    public String placementId;
    public Tags.GetNativeTagResponse response;
    public AdInfo creative;
    public PlayerState state;
    public Map<String, String> extras;

    public SessionBuilder(SessionState source) {
        // The cast throws ClassCastException for any other SessionState type. extras is the same
        // map object, not a copy.
        ImmutableSessionState session = (ImmutableSessionState) source;
        this.id = session.id;
        this.placementId = session.placementId;
        this.response = session.response;
        this.creative = session.creative;
        this.state = session.state;
        this.extras = session.extras;
    }
}
