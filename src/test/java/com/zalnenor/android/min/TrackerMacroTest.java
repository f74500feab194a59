/*
 * Checks the name and value of each tracker macro parameter. It also checks that BundleIdParam
 * reads its supplier at each getValue call rather than once.
 */
package com.zalnenor.android.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class TrackerMacroTest {

    @Test
    public void macrosGiveTheirValues() {
        CacheBuster cacheBuster = new CacheBuster();
        assertEquals("CACHEBUSTING", cacheBuster.getName());
        // The cache buster value must be one to eight decimal digits.
        assertTrue(cacheBuster.getValue().matches("\\d{1,8}"));

        assertEquals("ERRORCODE", new ErrorCodeParam(303).getName());
        assertEquals("303", new ErrorCodeParam(303).getValue());
        // GdprRegulations gives "gdpr" when true and an empty string when false. The name is
        // REGULATIONS either way.
        assertEquals("gdpr", new GdprRegulations(true).getValue());
        assertEquals("", new GdprRegulations(false).getValue());
        assertEquals("REGULATIONS", new GdprRegulations(false).getName());
        assertEquals("request-7", new AdServingIdParameter("request-7").getValue());
        assertEquals("ADSERVINGID", new AdServingIdParameter("request-7").getName());

        AtomicReference<String> packageName = new AtomicReference<>("com.example.one");
        BundleIdParam bundleId = new BundleIdParam(packageName::get);
        assertEquals("BUNDLE_ID", bundleId.getName());
        assertEquals("com.example.one", bundleId.getValue());
        // Changing the reference after construction shows up in the next getValue, so the package
        // name is read through the supplier each time.
        packageName.set("com.example.two");
        assertEquals("com.example.two", bundleId.getValue());
    }
}
