package com.zalnenor.android.min;

/**
 * Maps one value to another; the call may fail with a checked exception.
 */
public interface ThrowingMapper<T, R> {
    /**
     * The caller must handle or wrap any exception from apply.
     */
    R apply(T input) throws Exception;
}
