package com.zalnenor.android.min;

/**
 * Session key and client id of a tag request.
 */
public final class SessionInfo {
    public final String sessionKey;
    public final String clientId;

    /**
     * Both values are stored as given, without null checks.
     */
    public SessionInfo(String sessionKey, String clientId) {
        this.sessionKey = sessionKey;
        this.clientId = clientId;
    }
}
