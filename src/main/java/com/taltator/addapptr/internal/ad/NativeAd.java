/*
 * Base for native ads whose parts the app places in its own layout. startLoading forwards only the
 * activity and ad id to loadInternal. The text and image getters return null unless a subclass
 * overrides them. attachToLayout reports the impression through notifyListenerThatAdIsShown once
 * per instance.
 */
package com.taltator.addapptr.internal.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.internal.AdCollapsableBannerLoader;

/**
 * A loaded native ad that the app lays out itself. Its first attach counts as shown.
 */
public abstract class NativeAd extends Ad {
    /**
     * Set on the first attachToLayout and not reset here, not even by unloadInternal. Later
     * attaches, even to another layout, report nothing.
     */
    private boolean attached;

    @Override
    final boolean startLoading(Activity activity, String adId, BannerSize size,
                               AdCollapsableBannerLoader.CollapsiblePosition position) {
        return loadInternal(activity, adId);
    }

    protected abstract boolean loadInternal(Activity activity, String adId);

    public abstract boolean isReady();

    public abstract boolean isExpired();

    public abstract View getBrandingLogo();

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public void attachToLayout(ViewGroup layout, View title, View description, View callToAction) {
        if (!attached) {
            attached = true;
            notifyListenerThatAdIsShown();
        }
    }

    @Override
    protected void unloadInternal() {
    }
}
