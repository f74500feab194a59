// Stand-in for the AdColony SDK's app options: keeps the privacy values it is given.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    public static final String COPPA = "COPPA";
    public final Map<String, Boolean> frameworksRequired = new HashMap<>();
    public final Map<String, String> consentStrings = new HashMap<>();
    public boolean childDirectedApp;

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        frameworksRequired.put(framework, required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        consentStrings.put(framework, consentString);
        return this;
    }

    public AdColonyAppOptions setIsChildDirectedApp(boolean childDirected) {
        childDirectedApp = childDirected;
        return this;
    }
}
