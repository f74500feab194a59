/*
 * In-feed placements get only the display pause and resume callbacks, no have-ad callbacks.
 */
package com.taltator.addapptr

interface InfeedBannerPlacementListener : AdDisplayListener
