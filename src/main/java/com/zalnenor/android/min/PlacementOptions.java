/*
 * Immutable holder for a placement's name, category and value strings, all set once at
 * construction.
 */
package com.zalnenor.android.min;

/**
 * Name, category and value of a placement.
 */
public final class PlacementOptions {
    public final String name;
    public final String category;
    public final String value;

    public PlacementOptions(String name, String category, String value) {
        this.name = name;
        this.category = category;
        this.value = value;
    }
}
