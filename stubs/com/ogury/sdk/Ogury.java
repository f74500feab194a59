// Stand-in for the Ogury SDK's entry class: start with an asset key, version.
package com.ogury.sdk;

public class Ogury {
    private static boolean started;

    public static void start(OguryConfiguration configuration) {
        started = configuration.assetKey != null && !configuration.assetKey.isEmpty();
    }

    /** Whether ads can load: the SDK was started. */
    public static boolean isStarted() {
        return started;
    }

    public static String getSdkVersion() {
        // A fixed string here, unlike Ogury's.
        return "5.6.0";
    }
}
