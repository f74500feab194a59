// Stand-in for the Google Mobile Ads SDK's ad request: agent, extras, keywords, content URL.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    private final String requestAgent;
    private final Map<Class<?>, Bundle> networkExtras;
    private final List<String> keywords;
    private final String contentUrl;

    protected AdRequest(String requestAgent, Map<Class<?>, Bundle> networkExtras, List<String> keywords, String contentUrl) {
        this.requestAgent = requestAgent;
        this.networkExtras = networkExtras;
        this.keywords = keywords;
        this.contentUrl = contentUrl;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        private String requestAgent;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private final List<String> keywords = new ArrayList<>();
        private String contentUrl;

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(requestAgent, networkExtras, keywords, contentUrl);
        }
    }
}
