package com.zalnenor.android.min;

import android.util.Log;

/**
 * Debug log lines of the SDK.
 */
public final class DebugLogger {

    public static void log(String tag, String message) {
        // String.valueOf logs a null message as the text null instead of passing null on.
        Log.d(tag, String.valueOf(message));
    }
}
