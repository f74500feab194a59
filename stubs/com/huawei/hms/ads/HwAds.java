// Stand-in for the Huawei ads SDK's entry class.
package com.huawei.hms.ads;

public class HwAds {
    public static String getSDKVersion() {
        return "3.4.62.302";
    }
}
