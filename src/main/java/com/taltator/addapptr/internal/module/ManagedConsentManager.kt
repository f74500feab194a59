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
    var consentoptin = false
        set(value) {
            field = value
            callbackInvoke()
        }
    private var callbackToConsentNeedsUi:( ( )-> Unit)? = null

    fun serverNeedConsent():Boolean =
            consentoptin

    private fun callbackInvoke(){
        if (canCallNeedsUserInterface&&serverNeedConsent()) {
            // The latch closes even when no callback is registered yet, so a callback registered
            // afterwards is never invoked.
            canCallNeedsUserInterface = false
            callbackToConsentNeedsUi?.let {
                it.invoke()
            }
        }
    }

    fun setCallbackToConsentNeedsUi( callback:( ( )-> Unit )){
        callbackToConsentNeedsUi = callback
        // Fires right away if consent was already flagged before registration.
        callbackInvoke()
    }
}
