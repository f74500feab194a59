package com.taltator.addapptr

/**
 * Consent given for one network outside the IAB framework; UNKNOWN means no answer.
 */
enum class NonIABConsent {
    OBTAINED,
    WITHHELD,
    /**
     * UNKNOWN records no answer, which is not the same as WITHHELD.
     */
    UNKNOWN
}
