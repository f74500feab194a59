/*
 * Mutable snapshot of the state reported by the VPAID bridge page, filled from JSON by fromJson.
 * Keys that are missing fall back to false, 0, -1 for duration, or null for the strings.
 */
package com.zalnenor.android.min;

import org.json.JSONObject;

/**
 * The state the VPAID bridge page reports; duration is -1 until the creative tells it.
 */
public final class PlaybackState {
    public int volume;
    public int position;
    public int duration = -1;
    public boolean completed;
    public boolean stopped;
    public boolean playing;
    public boolean muted;
    public String error;
    public String status;

    public static PlaybackState fromJson(JSONObject json) {
        PlaybackState state = new PlaybackState();
        state.volume = json.optInt("volume", 0);
        state.position = json.optInt("position", 0);
        // A missing duration stays -1, the same as the field's default, which marks it as not yet
        // known.
        state.duration = json.optInt("duration", -1);
        state.completed = json.optBoolean("completed", false);
        state.stopped = json.optBoolean("stopped", false);
        state.playing = json.optBoolean("playing", false);
        state.muted = json.optBoolean("muted", false);
        // The has check makes a missing key give null instead of optString's fallback, so absent
        // and present values can be told apart.
        state.error = json.has("error") ? json.optString("error") : null;
        state.status = json.has("status") ? json.optString("status") : null;
        return state;
    }
}
