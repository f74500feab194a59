/*
 * Keeps the session id, advertising id and timestamp in atomics seeded from a fresh
 * IdentitySnapshot, and persists only the previous id in SharedPreferences. accept stores a
 * snapshot by writing the previous id with an asynchronous apply and setting the three atomics.
 * get builds a new snapshot from the atomics plus the stored previous id, falling back to a fresh
 * snapshot's previousId when nothing is stored.
 */
package com.zalnenor.android.min;

import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class IdentityStore implements Callback<IdentitySnapshot>, Provider<IdentitySnapshot> {

    public final AtomicReference<String> sessionId;

    public final AtomicReference<String> advertisingId;

    public final AtomicLong timestamp;
    public SharedPreferences prefs;

    public IdentityStore(SharedPreferences prefs) {
        this.prefs = prefs;
        IdentitySnapshot snapshot = new IdentitySnapshot();

        sessionId = new AtomicReference<>(snapshot.getSessionId());
        advertisingId = new AtomicReference<>(snapshot.getAdvertisingId());
        timestamp = new AtomicLong(snapshot.getTimestamp());
    }

    @Override
    public final void accept(IdentitySnapshot snapshot) {

        prefs.edit().putString("previousId", snapshot.previousId).apply();

        sessionId.set(snapshot.sessionId);
        advertisingId.set(snapshot.advertisingId);
        timestamp.set(snapshot.timestamp);
    }

    @Override
    public final IdentitySnapshot get() {

        final IdentitySnapshot snapshot = new IdentitySnapshot();
        String session = sessionId.get();
        String previous =  prefs.getString("previousId", snapshot.previousId);
        long timestamp = this.timestamp.get();
        return new IdentitySnapshot(timestamp,
                session,
                previous,
                advertisingId.get());
    }


    /**
     * Clears every key in these preferences, previousId included, but leaves the in-memory values
     * as they are.
     */
    public final void clear() {
        prefs.edit().clear().apply();
    }
}
