/*
 * Holds the member rules of one group. AdLoader expands them into its queue, enabled ones only and
 * highest rtaPriceFactor first, and PlacementStats sums their impressions.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

/**
 * The RTA rules of one priority, tried as one rule.
 */
class CombinedRtaAdConfig(priority: Int) : AbstractAdConfig(priority, 0) {
    private val configs = ArrayList<AdConfig>()
    val adConfigs: List<AdConfig>
        get() = configs

    fun addConfig(config: AdConfig) {
        configs.add(config)
    }

    /**
     * Member order matters: groups with the same rules added in a different order are unequal.
     */
    override fun equals(other: Any?) = other is CombinedRtaAdConfig && priority == other.priority && configs == other.configs

    override fun hashCode() = 31 * priority + configs.hashCode()

    override fun toString() = "CombinedRtaAdConfig(priority $priority, $configs)"
}
