// Stand-in for the PubNative HyBid SDK's entry class.
package net.pubnative.lite.sdk;

import android.app.Application;

public class HyBid {
    static boolean initialized;

    /** Whether ads can load: the SDK was initialised. */
    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(String appToken, Application application) {
        initialized = appToken != null && !appToken.isEmpty();
    }
}
