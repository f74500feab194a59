/*
 * The common base of all placement types; only the name is shared.
 */
package com.taltator.addapptr

interface Placement {
    fun getName(): String
}
