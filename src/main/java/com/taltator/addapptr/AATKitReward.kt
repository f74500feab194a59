/*
 * Reward details passed to onUserEarnedIncentive; name and value may be null.
 */
package com.taltator.addapptr

data class AATKitReward(val name: String?, val value: String?)
