package com.zalnenor.android.min;

/**
 * State of one placement session.
 */
public interface SessionState {
}
