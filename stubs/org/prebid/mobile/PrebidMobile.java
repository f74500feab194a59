// Stand-in for the Prebid SDK's settings.
package org.prebid.mobile;

import android.content.Context;

public class PrebidMobile {
    static String prebidServerAccountId;
    static Context applicationContext;

    public static void setPrebidServerAccountId(String accountId) {
        prebidServerAccountId = accountId;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }
}
