package com.zalnenor.android.min;

/**
 * Cooldown of a placement: until when, impressions and mode (1 = cooldown).
 */
public final class CooldownRecord {
    public final long time;
    public final int maxImpressions;
    public final int currentImpressions;
    public final int mode;

    /**
     * Nothing is checked: current may exceed max, and time may already be past.
     */
    public CooldownRecord(long time, int maxImpressions, int currentImpressions, int mode) {
        this.time = time;
        this.maxImpressions = maxImpressions;
        this.currentImpressions = currentImpressions;
        this.mode = mode;
    }
}
