// Stand-in for the AppLovin SDK's mediation provider names.
package com.applovin.sdk;

public class AppLovinMediationProvider {
    public static final String MAX = "max";
}
