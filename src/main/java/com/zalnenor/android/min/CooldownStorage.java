/*
 * Stores one cooldown record per placement in a private SharedPreferences file, as four values
 * whose keys are the placement ID plus a fixed suffix. loadRecord returns null unless all four
 * values are present, and saveRecord writes all four in one edit.
 */
package com.zalnenor.android.min;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class CooldownStorage implements CooldownStore {
    /**
     * Name of the preferences file; changing it leaves previously saved records unread.
     */
    private static final String NAME = "com.zalnenor.android.cooldown.prefs";
    private static final String SUFFIX_CUR_IMP = "-cur_imp";
    private static final String SUFFIX_MAX_IMP = "-max_imp";
    private static final String SUFFIX_MODE = "-mode";
    private static final String SUFFIX_TIME = "-time";
    public final SharedPreferences prefs;

    public CooldownStorage(Application application) {
        this.prefs = application.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public final CooldownRecord loadRecord(String placementId) {
        Checks.checkNotNull(placementId, "argument is null");
        // -1 is the default for every key, so a stored value of exactly -1 is read as missing too
        // and the whole record is dropped.
        long time = prefs.getLong(placementId + SUFFIX_TIME, -1L);
        if (time == -1) {
            return null;
        }
        int currentImpressions = prefs.getInt(placementId + SUFFIX_CUR_IMP, -1);
        if (currentImpressions == -1) {
            return null;
        }
        int maxImpressions = prefs.getInt(placementId + SUFFIX_MAX_IMP, -1);
        if (maxImpressions == -1) {
            return null;
        }
        int mode = prefs.getInt(placementId + SUFFIX_MODE, -1);
        if (mode == -1) {
            return null;
        }
        // The constructor takes time, max, current, mode, an order that differs from the order the
        // keys are read in.
        return new CooldownRecord(time, maxImpressions, currentImpressions, mode);
    }

    public final void saveRecord(String placementId, CooldownRecord record) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following loadRecord already sees the new values.
        prefs.edit()
            .putLong(StringUtils.concat(placementId, SUFFIX_TIME), record.time)
            .putInt(StringUtils.concat(placementId, SUFFIX_CUR_IMP), record.currentImpressions)
            .putInt(StringUtils.concat(placementId, SUFFIX_MAX_IMP), record.maxImpressions)
            .putInt(StringUtils.concat(placementId, SUFFIX_MODE), record.mode)
            .apply();
    }
}
