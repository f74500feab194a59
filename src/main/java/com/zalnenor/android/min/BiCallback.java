package com.zalnenor.android.min;

/**
 * Receives two values.
 */
public interface BiCallback<A, B> {
    /**
     * Two values in one call, so a pair needs no holder object.
     */
    void accept(A first, B second);
}
