// Stand-in for the Mintegral SDK's factory: one SDK object that remembers init, consent and COPPA.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.MBridgeSDK;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDKFactory {
    static final Handler HANDLER = new Handler(Looper.getMainLooper());
    static boolean initialized;
    public static int consentStatus = -1;
    public static boolean coppa;

    private static final MBridgeSDK SDK = new MBridgeSDK() {
        @Override
        public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
            Map<String, String> map = new HashMap<>();
            map.put("appId", appId);
            map.put("appKey", appKey);
            return map;
        }

        @Override
        public void setConsentStatus(Context context, int status) {
            consentStatus = status;
        }

        @Override
        public void init(Map<String, String> configuration, Context context) {
            String appId = configuration.get("appId");
            // Any non-empty app id counts as initialised, and the app key is ignored here, though
            // the Mintegral SDK needs both.
            initialized = appId != null && !appId.isEmpty();
        }

        @Override
        public void setCoppaStatus(Context context, boolean coppaStatus) {
            coppa = coppaStatus;
        }
    };

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }

    static boolean canLoad(String unitId) {
        return initialized && unitId != null && !unitId.isEmpty();
    }

    /** For the stand-in's interstitial in another package. */
    public static boolean isReadyToLoad(String unitId) {
        return canLoad(unitId);
    }

    /** For the stand-in's interstitial in another package. */
    public static MBridgeIds ids(String placementId, String unitId) {
        return new MBridgeIds(placementId, unitId);
    }
}
