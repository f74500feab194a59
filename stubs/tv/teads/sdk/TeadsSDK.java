// Stand-in for the Teads SDK: its version only.
package tv.teads.sdk;

public class TeadsSDK {
    public static String getSdkVersion() {
        // A fixed string here, unlike Teads, which reports its own version.
        return "5.1.0";
    }
}
