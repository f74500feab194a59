/*
 * Banner variant of Ad: the shared startLoading entry point passes activity, ad id, size and
 * collapsible position straight to the subclass's loadInternal, and getBannerView hands the loaded
 * view to the caller.
 */
package com.taltator.addapptr.internal.ad;

import android.app.Activity;
import android.view.View;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.internal.AdCollapsableBannerLoader;

public abstract class BannerAd extends Ad {

    @Override
    final boolean startLoading(Activity activity, String adId, BannerSize size,
                               AdCollapsableBannerLoader.CollapsiblePosition position) {
        return loadInternal(activity, adId, size, position);
    }

    protected abstract boolean loadInternal(Activity activity, String adId, BannerSize size,
                                            AdCollapsableBannerLoader.CollapsiblePosition collapsibleBannerPosition);

    public abstract View getBannerView();
}
