package com.zalnenor.android.min;

/**
 * Runs its delegate on the first call only.
 */
public final class OnceRunnable implements Runnable {
    public final Runnable delegate;
    public final OneShotGate gate = new OneShotGate();

    public OnceRunnable(Runnable delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        // Each instance has its own gate, so later calls do nothing.
        gate.runIfAllowed(delegate);
    }
}
