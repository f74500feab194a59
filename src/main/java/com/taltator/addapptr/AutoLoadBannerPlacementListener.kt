/*
 * Combines the display, have-ad and no-ad callbacks for auto-loading banner placements.
 */
package com.taltator.addapptr

interface AutoLoadBannerPlacementListener : AdDisplayListener, HaveAdListener, NoAdListener
