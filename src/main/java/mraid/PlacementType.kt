/*
 * MRAID placement types, each carrying the lowercase string form of its name.
 */
package mraid

enum class PlacementType(val value: String) {
    INLINE("inline"),
    INTERSTITIAL("interstitial");
}
