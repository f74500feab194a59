// Stand-in for the InMobi SDK's entry class: init with an account id, location, version.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

import org.json.JSONObject;

public class InMobiSdk {
    public static boolean initialized;
    public static JSONObject consent;
    public static Location location;

    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        initialized = accountId != null && !accountId.isEmpty();
        consent = consentObject;
        if (listener != null) {
            listener.onInitializationComplete(initialized ? null : new Error("Account id missing"));
        }
    }

    public static void setLocation(Location newLocation) {
        location = newLocation;
    }

    /**
     * A fixed string is returned here, where the SDK reports the version of its own build.
     */
    public static String getVersion() {
        return "10.5.9";
    }
}
