package com.taltator.addapptr

/**
 * Banner sizes in dp; configName is the size key used by the rules.
 */
enum class BannerSize(val configName: String, val width: Int, val height: Int) {
    Banner320x53("320x53", 320, 53),
    Banner320x50("320x50", 320, 50),
    Banner300x250("300x250", 300, 250),
    Banner468x60("468x60", 468, 60),
    Banner768x90("768x90", 768, 90),
    Banner320x100("320x100", 320, 100),
    /**
     * 0 by 0 dp; marks placements that accept any size, such as the in-feed placement.
     */
    MultipleSizes("MultipleSizes", 0, 0)
}
