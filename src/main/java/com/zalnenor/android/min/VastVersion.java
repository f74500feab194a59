/*
 * Holds a version as an array of integers and orders versions part by part, so 4.1 sorts after 4.0
 * and 2 equals 2.0. parseVersion turns text into such an array.
 */
package com.zalnenor.android.min;

/**
 * A VAST version such as 2.0 or 4.1, compared part by part; missing parts count as 0.
 */
public final class VastVersion implements Comparable<VastVersion> {
    public final int[] parts;

    /**
     * The array is kept as given, not copied.
     */
    public VastVersion(int... parts) {
        this.parts = parts;
    }

    /**
     * "2.0" gives {2, 0}; text that is no version throws NumberFormatException.
     */
    public static int[] parseVersion(String text) {
        if (text == null) {
            throw new NumberFormatException("no version");
        }
        // The -1 limit keeps empty pieces. Text like "2." or "" therefore yields an empty piece,
        // which parseInt rejects with NumberFormatException.
        String[] pieces = text.trim().split("\\.", -1);
        int[] parts = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            parts[i] = Integer.parseInt(pieces[i]);
        }
        return parts;
    }

    @Override
    public final int compareTo(VastVersion other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            // The first differing part decides. E.g. 4.1 against 4.0.5 compares 4 with 4, then 1
            // with 0, and returns 1.
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
