package com.zalnenor.android.min;

/**
 * A tracker URL macro: its name and value.
 */
public interface QueryParam {
    /**
     * Name and value are read separately; nothing here pairs them.
     */
    String getName();

    String getValue();
}
