// Stand-in for the Google Mobile Ads SDK's entry class.
package com.google.android.gms.ads;

public class MobileAds {
    public static VersionInfo getVersion() {
        return new VersionInfo(22, 6, 0);
    }
}
