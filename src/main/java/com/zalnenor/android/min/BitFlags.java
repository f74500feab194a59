/*
 * True when value and flag share a bit: isSet(6, 2) is true.
 */
package com.zalnenor.android.min;

/**
 * Bit flag helpers.
 */
public final class BitFlags {

    public static boolean isSet(int value, int flag) {
        return (value & flag) != 0;
    }
}
