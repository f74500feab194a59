/*
 * Levels of certainty that can be attached to a reported impression price.
 */
package com.taltator.addapptr

enum class ImpressionPricePrecisionType {
    UNKNOWN,
    ESTIMATED,
    FLOOR_PRICE,
    PUBLISHER_PROVIDED,
    PRECISE
}
