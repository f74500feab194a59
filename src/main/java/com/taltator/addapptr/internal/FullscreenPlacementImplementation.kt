/*
 * Lets the app show a loaded interstitial or rewarded ad and hear about it through one listener.
 * Setting listener fans it out to the base placement's display, have-ad and no-ad listeners. show
 * plays the loaded ad, and callAdLoader frees the previous ad before the next load.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdType
import com.taltator.addapptr.FullscreenPlacement
import com.taltator.addapptr.FullscreenPlacementListener
import com.taltator.addapptr.internal.ad.FullscreenAd

/**
 * Interstitial (FULLSCREEN) or rewarded video (REWARDED) placement.
 */
internal class FullscreenPlacementImplementation(name: String, override val adType: AdType) :
    PlacementImplementation(name, adType, null, true, false), FullscreenPlacement {

    var lastShownAdName: String? = null
        private set

    override var listener: FullscreenPlacementListener? = null
        set(value) {
            field = value
            adDisplayListener = value
            haveAdListener = value
            noAdListener = value
        }

    override fun show(): Boolean {
        // Returns false when nothing is loaded or the loaded ad is not a FullscreenAd; the network
        // name is recorded only after a successful show.
        val ad = loadedAd as? FullscreenAd ?: return false
        val shown = ad.show()
        if (shown) {
            lastShownAdName = ad.config.network.name
        }
        return shown
    }

    /**
     * Rewards are passed to the listener as they come, including a null reward.
     */
    override fun handleIncentiveEarned(reward: AATKitReward?) {
        listener?.onUserEarnedIncentive(this, reward)
    }

    /**
     * The shown ad is unloaded first, which frees its network slot for the next load.
     */
    override fun callAdLoader(): Boolean {
        clearLoadedAd()
        return super.callAdLoader()
    }
}
