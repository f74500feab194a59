package com.zalnenor.android.min;

/**
 * The credentials events are sent with.
 */
public final class AuthState {
    public final String token;

    public AuthState(String token) {
        // Stored as given; nothing here checks it for null or empty.
        this.token = token;
    }
}
