/*
 * Describes an ad slot by size, placement ID and unit type, and as a data class it compares by
 * value.
 */
package app.request

import com.criteo.publisher.model.AdSize
import util.AdUnitType

data class CacheAdUnit(
    val size: AdSize,
    val placementId: String,
    val adUnitType: AdUnitType
)
