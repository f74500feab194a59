// Stand-in for the AppNexus SDK: its version only.
package com.appnexus.opensdk;

public class SDKSettings {
    public static String getSDKVersion() {
        return "8.10";
    }
}
