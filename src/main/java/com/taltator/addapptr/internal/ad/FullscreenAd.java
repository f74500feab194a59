/*
 * Base for ads that cover the whole screen. startLoading drops the banner size and collapsible
 * position and forwards only the activity and ad id to loadInternal. show forwards to
 * showInternal.
 */
package com.taltator.addapptr.internal.ad;

import android.app.Activity;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.internal.AdCollapsableBannerLoader;

public abstract class FullscreenAd extends Ad {
    private static final String REWARDED_VIDEO_PREFIX = "RewardedVideo";

    @Override
    final boolean startLoading(Activity activity, String adId, BannerSize size,
                               AdCollapsableBannerLoader.CollapsiblePosition position) {
        return loadInternal(activity, adId);
    }

    protected abstract boolean loadInternal(Activity activity, String adId);

    protected abstract boolean showInternal();

    public final boolean show() {
        return showInternal();
    }

    /**
     * "RewardedVideo:app:placement" gives "app:placement".
     */
    protected String removeRewardedVideoPrefix(String adId) {
        // The prefix check is plain text matching, so "RewardedVideoabc" gives "abc", because the
        // colon is removed only when one follows. An id without the prefix comes back unchanged,
        // and a null adId throws.
        if (adId.startsWith(REWARDED_VIDEO_PREFIX)) {
            String rest = adId.substring(REWARDED_VIDEO_PREFIX.length());
            return rest.startsWith(":") ? rest.substring(1) : rest;
        }
        return adId;
    }
}
