/*
 * Rewarded fullscreen ads; all behaviour comes from FullscreenAd.
 */
package com.taltator.addapptr.internal.ad;

public abstract class RewardedVideoAd extends FullscreenAd {
}
