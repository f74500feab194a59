/*
 * Only the delegate is fixed at construction. The sizes, targeting map, content URL and cancelled
 * flag are set afterwards and start as null or false. The setters store the given list and map
 * themselves, not copies, so later changes by the caller show through.
 */
package com.taltator.addapptr;

import java.util.List;
import java.util.Map;

/**
 * One in-feed banner request: the sizes it accepts (null: any sized rule) and its targeting.
 */
public class BannerRequest {
    private final BannerRequestDelegate delegate;
    private List<BannerSize> bannerSizes;
    private Map<String, List<String>> targetingInformation;
    private String contentTargetingUrl;
    /**
     * This field only records the state; nothing in this class acts on it.
     */
    private boolean cancelled;

    public BannerRequest(BannerRequestDelegate delegate) {
        this.delegate = delegate;
    }

    public BannerRequestDelegate getDelegate() {
        return delegate;
    }

    public List<BannerSize> getBannerSizes() {
        return bannerSizes;
    }

    public void setBannerSizes(List<BannerSize> bannerSizes) {
        this.bannerSizes = bannerSizes;
    }

    public Map<String, List<String>> getTargetingInformation() {
        return targetingInformation;
    }

    public void setTargetingInformation(Map<String, List<String>> targetingInformation) {
        this.targetingInformation = targetingInformation;
    }

    public String getContentTargetingUrl() {
        return contentTargetingUrl;
    }

    public void setContentTargetingUrl(String contentTargetingUrl) {
        this.contentTargetingUrl = contentTargetingUrl;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
