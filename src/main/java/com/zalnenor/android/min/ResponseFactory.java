package com.zalnenor.android.min;

/**
 * Makes a result from two values.
 */
public interface ResponseFactory<A, B, R> {
    R apply(A first, B second);
}
