/*
 * Base of fixed-size banner placements, passing ad type BANNER and the size to
 * PlacementImplementation.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerSize

abstract class ClassicBannerPlacementAbstract(name: String, size: BannerSize) :
    PlacementImplementation(name, com.taltator.addapptr.AdType.BANNER, size, true, false)
