// Stand-in for the Google Mobile Ads SDK's entry class: init, mute and request configuration.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    static boolean initialized;
    static boolean appMuted;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context) {
        initialized = context != null;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static VersionInfo getVersion() {
        return new VersionInfo(22, 6, 0);
    }

    /** Whether loads can answer: the SDK was initialised. */
    public static boolean isInitialized() {
        return initialized;
    }
}
