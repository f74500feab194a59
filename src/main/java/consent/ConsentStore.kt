/*
 * Stores one consent flag in the given SharedPreferences under a fixed key and reads it back.
 */
package consent

import android.content.SharedPreferences

open class ConsentStore(val sharedPreferences: SharedPreferences) {

    open fun setConsent(hasConsent: Boolean) {
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putBoolean(CONSENT_KEY, hasConsent)
        editor.apply()
    }

    open fun hasConsent(): Boolean {
        // Nothing stored yet counts as no consent.
        return sharedPreferences.getBoolean(CONSENT_KEY, false)
    }

    companion object {
        private const val CONSENT_KEY = "CRTO_ConsentGiven"
    }
}
