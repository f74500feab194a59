package com.zalnenor.android.min;

/**
 * Makes a result from two values.
 */
public interface BiMapper<A, B, R> {
    /**
     * R may equal A or B; nothing ties the types.
     */
    R apply(A first, B second);
}
