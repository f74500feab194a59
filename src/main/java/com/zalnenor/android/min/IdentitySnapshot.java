package com.zalnenor.android.min;

import java.util.UUID;

/**
 * Session id, previous id, advertising id and time of one identity state.
 */
public final class IdentitySnapshot {
    public final long timestamp;
    public final String sessionId;
    public final String previousId;
    public final String advertisingId;

    /**
     * A new session now, with no previous or advertising id.
     */
    public IdentitySnapshot() {
        // Each snapshot made here gets its own random session id and the current time in
        // milliseconds.
        this(System.currentTimeMillis(), UUID.randomUUID().toString(), null, null);
    }

    /**
     * Nothing is checked; the timestamp is in whatever units the caller uses.
     */
    public IdentitySnapshot(long timestamp, String sessionId, String previousId, String advertisingId) {
        this.timestamp = timestamp;
        this.sessionId = sessionId;
        this.previousId = previousId;
        this.advertisingId = advertisingId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final String getAdvertisingId() {
        return advertisingId;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
