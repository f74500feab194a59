// Stand-in for the Google Mobile Ads SDK's Ad Manager request: also custom targeting.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManagerAdRequest extends AdRequest {
    private final Map<String, List<String>> customTargeting;

    private AdManagerAdRequest(String requestAgent, Map<Class<?>, Bundle> networkExtras, String contentUrl, Map<String, List<String>> customTargeting) {
        super(requestAgent, networkExtras, new ArrayList<>(), contentUrl);
        this.customTargeting = customTargeting;
    }

    public Map<String, List<String>> getCustomTargeting() {
        return customTargeting;
    }

    public static class Builder {
        private String requestAgent;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private final Map<String, List<String>> customTargeting = new HashMap<>();
        private String contentUrl;

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, values);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(requestAgent, networkExtras, contentUrl, customTargeting);
        }
    }
}
