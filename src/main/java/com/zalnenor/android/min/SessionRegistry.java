/*
 * Holds one process-wide map from session key to session state, created on the first getInstance
 * call.
 */
package com.zalnenor.android.min;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The states of the placement sessions by session key.
 */
public final class SessionRegistry {
    private static SessionRegistry instance;
    public final Map<String, SessionState> sessions = new ConcurrentHashMap<>();

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized SessionRegistry getInstance() {
        if (instance == null) {
            instance = new SessionRegistry();
        }
        return instance;
    }

    public final SessionState get(String sessionKey) {
        // ConcurrentHashMap rejects null keys, so a null key returns null here instead of
        // throwing.
        return sessionKey == null ? null : sessions.get(sessionKey);
    }
}
