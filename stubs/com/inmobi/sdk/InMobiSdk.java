// Stand-in for the InMobi SDK's entry class.
package com.inmobi.sdk;

public class InMobiSdk {
    public static String getVersion() {
        return "10.5.9";
    }
}
