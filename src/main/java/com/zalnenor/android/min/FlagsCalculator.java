/*
 * Builds the tracking flag bits of an in-feed ad from whether its view is at least half on screen
 * and whether its tag config asks for autoplay.
 */
package com.zalnenor.android.min;

/**
 * Tracking flags of an in-feed placement: 16 autoplay, 64 loaded while hidden, 256 visible.
 */
public final class FlagsCalculator {
    public static final int AUTOPLAY = 16;
    public static final int HIDDEN = 64;
    public static final int VISIBLE = 256;

    /**
     * Half of the view or more is on screen.
     */
    public static boolean isVisible(LoadedAd ad, AdContainer container) {
        // A container that is not a ComponentBehaviour never counts as visible.
        return container instanceof ComponentBehaviourDelegate.ComponentBehaviour
                && ((ComponentBehaviourDelegate.ComponentBehaviour) container).getVisibleAreaPercentage() >= 0.5f;
    }

    public final int flagsForHidden(AdSession session, Volume volume, LoadedAd ad) {
        return HIDDEN;
    }

    /**
     * Returns HIDDEN alone when there is no ad, no container, or less than half the view on
     * screen. Otherwise it returns VISIBLE, plus AUTOPLAY when autoplay is set, for example 256|16
     * = 272.
     */
    public final int flagsForView(Volume volume, AdContainer container, LoadedAd ad, long pausedAt) {
        if (ad == null || container == null || !isVisible(ad, container)) {
            return HIDDEN;
        }
        return flagsForVisible(null, ad, pausedAt);
    }

    public final int flagsForVisible(AdSession session, LoadedAd ad, long pausedAt) {
        return VISIBLE | (ad != null && ad.getAd().getTag().getConfig().getAutoplay() ? AUTOPLAY : 0);
    }
}
