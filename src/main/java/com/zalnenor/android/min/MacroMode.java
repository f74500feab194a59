package com.zalnenor.android.min;

/**
 * How tracker macros that the SDK does not know are treated.
 */
public enum MacroMode {
    ENCODE,
    REMOVE,
    KEEP;

    /**
     * The constant at the given index; unknown values give ENCODE.
     */
    public static MacroMode fromValue(int value) {
        MacroMode[] modes = values();
        // Maps by declaration order, e.g. 1 gives REMOVE, and 3 or -1 give ENCODE.
        return value >= 0 && value < modes.length ? modes[value] : ENCODE;
    }
}
