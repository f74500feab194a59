/*
 * Joins two strings, writing null ones as the text null.
 */
package com.zalnenor.android.min;

/**
 * String helpers.
 */
public final class StringUtils {

    public static String concat(String first, String second) {
        return String.valueOf(first) + second;
    }
}
