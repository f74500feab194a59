/*
 * Runs each Runnable passed to accept only while the gate returns true, and does the gate check
 * and the run under the instance lock so concurrent callers cannot interleave.
 */
package com.zalnenor.android.min;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a given runnable, synchronized, only while the gate allows it.
 */
public final class GatedConsumer implements Callback {

    public final Provider<Boolean> gate;

    public GatedConsumer(final Provider<Boolean> gate) {
        this.gate = gate;
    }

    @Override
    public final void accept(Object o) {
        // Any argument that is not a Runnable fails here with ClassCastException before the gate
        // is asked.
        final Runnable runnable = (Runnable) o;
        synchronized (this) {
            if (gate.get().booleanValue()) {
                runnable.run();
            }
        }
    }

    /**
     * The counter starts at 1: the first check moves it to 0 and passes, the second moves it to -1
     * and fails, so exactly one runnable ever runs.
     */
    public static GatedConsumer createOnce() {
        final AtomicInteger counter = new AtomicInteger(1);
        return new GatedConsumer(() -> counter.decrementAndGet() >= 0);
    }
}
