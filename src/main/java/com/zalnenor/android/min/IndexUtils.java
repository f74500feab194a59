/*
 * Returns the index one below the given one; zero is rejected with a NullPointerException, which
 * is what throwing null raises.
 */
package com.zalnenor.android.min;

public final class IndexUtils {
    public static int decrement(int index) {
        if (index == 0) {
            throw null;
        }
        return index - 1;
    }
}
