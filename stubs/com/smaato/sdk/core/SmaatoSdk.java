// Stand-in for the Smaato SDK: its version only.
package com.smaato.sdk.core;

public class SmaatoSdk {
    public static String getVersion() {
        // A fixed string here, unlike Smaato, which reports its own version.
        return "22.5.0";
    }
}
