package com.zalnenor.android.min;

/**
 * Receives one value.
 */
public interface Callback<T> {
    /**
     * The interface allows null; what a null value means is up to the implementation.
     */
    void accept(T value);
}
