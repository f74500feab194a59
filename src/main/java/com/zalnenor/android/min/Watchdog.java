/*
 * Posts a retry and a timeout callback on the given handler as soon as it is built, so there is no
 * separate start call. The retry runs at 5000 ms and the timeout at 10000 ms after construction.
 * cancel withdraws whichever of the two has not run yet.
 */
package com.zalnenor.android.min;

import android.os.Handler;

/**
 * Retries a load after 5 seconds and gives up 5 seconds later, unless cancelled.
 */
public final class Watchdog {
    public static final long DELAY_MS = 5000;
    public final Runnable retry;
    public final Runnable timeout;
    public final Handler handler;

    public Watchdog(Runnable retry, Runnable timeout, Handler handler) {
        this.retry = retry;
        this.timeout = timeout;
        this.handler = handler;
        handler.postDelayed(retry, DELAY_MS);
        handler.postDelayed(timeout, 2 * DELAY_MS);
    }

    /**
     * Removing a callback that already ran does nothing, so cancel can be called at any time.
     */
    public final void cancel() {
        handler.removeCallbacks(retry);
        handler.removeCallbacks(timeout);
    }
}
