// Stand-in for the Huawei ads SDK's entry class: init, mute and request options.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    static boolean initialized;
    static boolean videoMuted;
    private static RequestOptions requestOptions = new RequestOptions.Builder().build();

    public static void init(Context context) {
        initialized = context != null;
    }

    public static void setVideoMuted(boolean muted) {
        videoMuted = muted;
    }

    public static RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public static void setRequestOptions(RequestOptions options) {
        requestOptions = options;
    }

    /** Whether loads can answer: the SDK was initialised. */
    public static boolean isInitialized() {
        return initialized;
    }

    public static String getSDKVersion() {
        return "3.4.62.302";
    }
}
