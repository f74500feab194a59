package com.zalnenor.android.min;

/**
 * The session of a placement (no values of its own so far).
 */
public final class AdSession {
}
