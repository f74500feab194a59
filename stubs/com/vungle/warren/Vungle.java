// Stand-in for the Vungle 6 SDK: init with an app id, load and play ads per placement id.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static boolean initialized;
    private static final Set<String> loadedPlacements = new HashSet<>();
    public static Consent consentStatus;

    public static void init(Collection<String> placements, String appId, Context context, InitCallback callback) {
        HANDLER.post(() -> {
            if (appId != null && !appId.isEmpty()) {
                initialized = true;
                callback.onSuccess();
            } else {
                callback.onError(new IllegalArgumentException("App id missing"));
            }
        });
    }

    public static void updateConsentStatus(Consent consent) {
        consentStatus = consent;
    }

    public static boolean canPlayAd(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        HANDLER.post(() -> {
            if (initialized && placementId != null && !placementId.isEmpty()) {
                loadedPlacements.add(placementId);
                callback.onAdLoad(placementId);
            } else {
                callback.onError(placementId, new IllegalStateException("No fill"));
            }
        });
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        HANDLER.post(() -> {
            if (!loadedPlacements.remove(placementId)) {
                callback.onError(placementId, new IllegalStateException("No ad loaded"));
                return;
            }
            // Nothing is played and the config is ignored: a start and a completed end are
            // reported at once, whereas Vungle shows the ad and ends it when the user closes it.
            callback.onAdStart(placementId);
            callback.onAdEnd(placementId, true, false);
        });
    }
}
