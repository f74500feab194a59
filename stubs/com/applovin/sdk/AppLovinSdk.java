// Stand-in for the AppLovin SDK's entry class: one SDK object per SDK key.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    public static final String VERSION = "11.11.3";
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();

    private final String sdkKey;
    private final AppLovinSdkSettings settings;
    private String mediationProvider;

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings) {
        this.sdkKey = sdkKey;
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = INSTANCES.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey, settings);
            INSTANCES.put(sdkKey, sdk);
        }
        return sdk;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /** Whether ads of this SDK object can load: it has an SDK key. */
    public boolean isInitialized() {
        // True for any non-empty key with no initialisation step, unlike the real SDK, which
        // reports true only once initialisation completes.
        return sdkKey != null && !sdkKey.isEmpty();
    }
}
