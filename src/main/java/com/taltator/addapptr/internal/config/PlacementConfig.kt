package com.taltator.addapptr.internal.config

/**
 * One downloaded variant of a placement: its reporting name, share, delay and caps.
 */
class PlacementConfig(
    val name: String,
    val share: Int,
    val initialDelay: Long = 0,
    private val acceptsGeneralRules: Boolean = true,
    val maxImpressionsPerSession: Int = 0,
    val maxImpressionsPerHour: Int = 0,
    val maxImpressionsPerDay: Int = 0,
    val maxImpressionsPerWeek: Int = 0,
    val maxImpressionPerMonth: Int = 0,
    val minTimeBetweenImpressions: Int = 0,
    val bannerRefreshInterval: Long = 0
) {
    /**
     * Defaults match the parser's defaults, except share, which the parser sets to 100 when it is
     * missing.
     */
    fun acceptsGeneralRules() = acceptsGeneralRules

    override fun toString() = "PlacementConfig($name, share $share)"
}
