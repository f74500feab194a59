/*
 * The ad formats a placement is built for; FULLSCREEN and REWARDED share one implementation class.
 */
package com.taltator.addapptr

enum class AdType {
    BANNER,
    FULLSCREEN,
    REWARDED,
    NATIVE
}
