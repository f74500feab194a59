package mraid.model

/** Corner of the MRAID close region. */
enum class AdCorner {
    TOP_LEFT, TOP_RIGHT, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT, TOP_CENTER, BOTTOM_CENTER;

    companion object {
        /** The MRAID value ("top-left", ...); anything else is the top-right corner. */
        fun fromString(value: String?): AdCorner = when (value) {
            "top-left" -> TOP_LEFT
            "center" -> CENTER
            "bottom-left" -> BOTTOM_LEFT
            "bottom-right" -> BOTTOM_RIGHT
            "top-center" -> TOP_CENTER
            "bottom-center" -> BOTTOM_CENTER
            else -> TOP_RIGHT
        }
    }
}
