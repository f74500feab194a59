package com.taltator.addapptr

/**
 * Only the reward callback has a default body; every other callback must be implemented.
 */
interface FullscreenPlacementListener : AdDisplayListener, HaveAdListener, NoAdListener {
    /**
     * Called for rewarded ads; the reward is null when the network gives no details.
     */
    fun onUserEarnedIncentive(placement: Placement, reward: AATKitReward?) {}
}
