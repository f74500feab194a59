package com.zalnenor.android.min;

/**
 * Tests one value.
 */
public interface Condition<T> {
    /**
     * True keeps the value in FilteredList.filter; false drops it.
     */
    boolean test(T value);
}
