/*
 * Two vertical placements an ad can take: top or bottom.
 */
package mraid.model

enum class AdPosition { TOP, BOTTOM }
