package com.zalnenor.android.min;

import java.util.concurrent.atomic.AtomicInteger;

// runs only the first runnable handed to it
public final class OneShotGate {
    /**
     * Each call decrements the counter, so only the first sees a value of zero or more, even
     * across threads.
     */
    public final AtomicInteger remaining = new AtomicInteger(1);

    public final void runIfAllowed(Runnable runnable) {
        if (remaining.decrementAndGet() >= 0) {
            runnable.run();
        }
    }
}
