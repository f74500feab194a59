/*
 * Native placements get display, have-ad and no-ad callbacks, like auto-load banners.
 */
package com.taltator.addapptr

interface NativeAdPlacementListener : AdDisplayListener, HaveAdListener, NoAdListener
