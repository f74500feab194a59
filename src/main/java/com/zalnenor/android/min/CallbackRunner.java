package com.zalnenor.android.min;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs callbacks on the main thread: at once when already there, else posted to the main looper.
 */
public final class CallbackRunner {

    public static void run(Runnable runnable) {
        // On the main thread the callback finishes before run returns; elsewhere it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static <T> Callback<T> wrap(final Callback<T> callback) {
        // The wrapped callback may be called from any thread.
        return value -> run(() -> callback.accept(value));
    }
}
