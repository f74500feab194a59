// Stand-in for the Huawei ads SDK's request options: consent, non-personalised and child protection.
package com.huawei.hms.ads;

public class RequestOptions {
    private final String consent;
    private final Integer nonPersonalizedAd;
    private final Integer tagForChildProtection;

    private RequestOptions(String consent, Integer nonPersonalizedAd, Integer tagForChildProtection) {
        this.consent = consent;
        this.nonPersonalizedAd = nonPersonalizedAd;
        this.tagForChildProtection = tagForChildProtection;
    }

    public String getConsent() {
        return consent;
    }

    public Integer getNonPersonalizedAd() {
        return nonPersonalizedAd;
    }

    public Integer getTagForChildProtection() {
        return tagForChildProtection;
    }

    public Builder toBuilder() {
        return new Builder().setConsent(consent).setNonPersonalizedAd(nonPersonalizedAd).setTagForChildProtection(tagForChildProtection);
    }

    public static class Builder {
        private String consent;
        private Integer nonPersonalizedAd;
        private Integer tagForChildProtection;

        public Builder setConsent(String consent) {
            this.consent = consent;
            return this;
        }

        public Builder setNonPersonalizedAd(Integer nonPersonalizedAd) {
            this.nonPersonalizedAd = nonPersonalizedAd;
            return this;
        }

        public Builder setTagForChildProtection(Integer tagForChildProtection) {
            this.tagForChildProtection = tagForChildProtection;
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(consent, nonPersonalizedAd, tagForChildProtection);
        }
    }
}
