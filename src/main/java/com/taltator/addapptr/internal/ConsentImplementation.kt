/*
 * Holds the consent string versions that ConsentHelper reports.
 */
package com.taltator.addapptr.internal

object ConsentImplementation {
    enum class ConsentStringVersion {
        CONSENT_VERSION_1,
        CONSENT_VERSION_2
    }
}
