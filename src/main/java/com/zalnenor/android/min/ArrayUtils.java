package com.zalnenor.android.min;

/**
 * Array helpers.
 */
public final class ArrayUtils {

    /**
     * True when an element of the array equals the value.
     */
    public static <T> boolean contains(T value, T[] array) {
        for (T element : array) {
            // A null value matches only a null element; a null array throws.
            if (element == null ? value == null : element.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
