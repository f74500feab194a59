/*
 * Fixed SDK name and version; FULL_NAME joins them with a space.
 */
package com.taltator.addapptr.internal

internal object Version {
    const val NAME = "Mediation SDK"
    const val VERSION = "1.0.0"
    const val FULL_NAME = "$NAME $VERSION"
}
