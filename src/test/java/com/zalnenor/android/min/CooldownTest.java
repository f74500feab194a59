/*
 * Checks CooldownChecker against records kept by CooldownStorage in shared preferences: a
 * placement is in cooldown only while its record's first value lies ahead of the current time and
 * its last value is 1. The test also checks that a record survives a new storage instance and that
 * a record missing one of its keys reads back as absent.
 */
package com.zalnenor.android.min;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CooldownTest {

    @Test
    public void placementIsInCooldownWhileAModeOneRecordRuns() {
        Application app = RuntimeEnvironment.getApplication();
        CooldownStorage storage = new CooldownStorage(app);
        CooldownChecker checker = new CooldownChecker(storage);
        long now = System.currentTimeMillis();

        // A placement with no stored record is not in cooldown.
        assertFalse(checker.isInCooldown("a"));
        storage.saveRecord("a", new CooldownRecord(now + 60000, 3, 1, 1));
        assertTrue(checker.isInCooldown("a"));
        // read back from a new storage on the same preferences file
        assertTrue(new CooldownChecker(new CooldownStorage(app)).isInCooldown("a"));

        // A record whose first value is one second in the past no longer counts as a cooldown.
        storage.saveRecord("b", new CooldownRecord(now - 1000, 3, 1, 1));
        assertFalse(checker.isInCooldown("b"));
        // This record differs from "a" only in its last argument, 0, and that alone keeps "c" out
        // of cooldown.
        storage.saveRecord("c", new CooldownRecord(now + 60000, 3, 1, 0));
        assertFalse(checker.isInCooldown("c"));

        // Deleting only the "a-mode" key from the preferences file makes loadRecord return null
        // for the whole record, and the checker then treats "a" as free.
        app.getSharedPreferences("com.zalnenor.android.cooldown.prefs", 0).edit().remove("a-mode").commit();
        assertNull(storage.loadRecord("a"));
        assertFalse(checker.isInCooldown("a"));
    }
}
