/*
 * Tells whether a placement is currently in a cooldown from the record stored for it: only a
 * record in mode 1 whose time lies in the future counts, and a missing record means no cooldown.
 */
package com.zalnenor.android.min;

public final class CooldownChecker {
    public final CooldownStore store;

    public CooldownChecker(CooldownStorage storage) {
        this.store = storage;
    }

    public final boolean isInCooldown(String placementId) {
        Checks.checkNotNull(placementId, "placement ID must not be null");
        CooldownRecord record = store.loadRecord(placementId);
        return record != null && record.mode == 1 && record.time > System.currentTimeMillis();
    }
}
