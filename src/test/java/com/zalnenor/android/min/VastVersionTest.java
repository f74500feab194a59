package com.zalnenor.android.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VastVersionTest {

    @Test
    public void comparesVersionsAndRefusesUnsupportedOnes() {
        VastVersion minimum = new VastVersion(2);
        assertTrue(new VastVersion(VastVersion.parseVersion("2.0")).compareTo(minimum) == 0);
        assertTrue(new VastVersion(VastVersion.parseVersion("4.1")).compareTo(minimum) > 0);
        assertTrue(new VastVersion(VastVersion.parseVersion("1.9")).compareTo(minimum) < 0);
        assertThrows(NumberFormatException.class, () -> VastVersion.parseVersion("two"));

        VastVersionError error = new VastVersionError("1.9");
        assertEquals(102, error.getErrorCode());
        assertEquals("unsupported VAST version: 1.9", error.getMessage());
    }
}
