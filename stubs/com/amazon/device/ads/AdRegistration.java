// Stand-in for the Amazon ads SDK: its version only.
package com.amazon.device.ads;

public class AdRegistration {
    public static String getVersion() {
        // A fixed string here, while the real SDK reports the version of the library in use.
        return "sdk-android-9.8.0";
    }
}
