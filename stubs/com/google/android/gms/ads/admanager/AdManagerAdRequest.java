// Stand-in for the Google Mobile Ads SDK's Ad Manager request: it keeps the network extras; custom targeting and content URL are taken and not kept.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest(Map<Class<?>, Bundle> networkExtras) {
        super(networkExtras);
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(networkExtras);
        }
    }
}
