package com.zalnenor.android.min;

/**
 * A value with the time it was read; its users refresh it when older than ttl milliseconds.
 */
public final class TimedCache<T> {
    public final Provider<T> supplier;
    public final long ttl;
    /**
     * Both start unset: lastUpdate at zero and value at null.
     */
    public long lastUpdate;
    public T value;

    public TimedCache(Provider<T> supplier, long ttl) {
        this.supplier = supplier;
        this.ttl = ttl;
    }
}
