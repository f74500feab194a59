// Stand-in for the ironSource SDK's utilities: its version.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    /**
     * Returns a fixed string; the real SDK reports its own linked version.
     */
    public static String getSDKVersion() {
        return "7.5.1";
    }
}
