package com.zalnenor.android.min;

/**
 * Stores cooldown records by placement id.
 */
public interface CooldownStore {
    /**
     * The return for a placement with no saved record is up to the implementation.
     */
    CooldownRecord loadRecord(String placementId);

    void saveRecord(String placementId, CooldownRecord record);
}
