package mraid.model

/** MRAID state of an ad, with the values the creative sets through the bridge. */
object AdState {
    enum class LoadStatus { LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN }

    class ExpandProperties(val width: Int, val height: Int, val useCustomClose: Boolean)

    class ResizeProperties(
        val width: Int,
        val height: Int,
        val customClosePosition: AdCorner,
        val offsetX: Int,
        val offsetY: Int,
        val allowOffscreen: Boolean
    )

    /** A flag from the creative: "true" or "1", in any case. */
    fun isTrue(s: String?): Boolean = s.equals("true", ignoreCase = true) || s == "1"
}
