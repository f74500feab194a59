package com.taltator.addapptr.internal.module

object ManagedConsentManager {
    /**
     * One-shot latch: once the callback has fired, it is never fired again.
     */
    var canCallNeedsUserInterface = true
        private set
    /**
     * Each assignment re-checks whether the needs-UI callback should fire.
     */
    var consentOptIn = false
        set(value) {
            field = value
            callbackInvoke()
        }
    private var callbackToConsentNeedsUi: (() -> Unit)? = null

    fun serverNeedConsent(): Boolean =
            consentOptIn

    private fun callbackInvoke() {
        if (canCallNeedsUserInterface && serverNeedConsent()) {
            // The latch closes only once a registered callback has fired, so a callback
            // registered afterwards still fires.
            callbackToConsentNeedsUi?.let {
                canCallNeedsUserInterface = false
                it.invoke()
            }
        }
    }

    fun setCallbackToConsentNeedsUi(callback: () -> Unit) {
        callbackToConsentNeedsUi = callback
        // Fires right away if consent was already flagged before registration.
        callbackInvoke()
    }
}
