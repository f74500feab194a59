// Stand-in for the AppLovin SDK's privacy settings: keeps the age-restricted flag.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static boolean ageRestrictedUser;

    public static void setIsAgeRestrictedUser(boolean ageRestricted, Context context) {
        ageRestrictedUser = ageRestricted;
    }
}
