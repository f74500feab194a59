/*
 * Reads IAB consent state fresh from the app's default SharedPreferences on each access,
 * preferring the TCF v2 keys and falling back to the older keys. Also keeps an in-memory map of
 * consent per network, for networks handled outside that framework.
 */
package com.taltator.addapptr.internal

import android.preference.PreferenceManager
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent

/**
 * Reads the IAB consent values from the app's default preferences, and keeps the consent set per
 * network by the app.
 */
internal object ConsentHelper {
    private val networkConsents = HashMap<AdNetwork, NonIABConsent>()

    @Suppress("DEPRECATION")
    private val preferences
        get() = PreferenceManager.getDefaultSharedPreferences(AdController.application)

    @JvmStatic
    val isConsentRequired: Boolean
        get() = if (preferences.contains("IABTCF_gdprApplies")) {
            // Once the newer key exists, it alone decides: a stored 0 means consent is not
            // required, even if the older key says "1".
            readInt("IABTCF_gdprApplies") == 1
        } else {
            preferences.getString("IABConsent_SubjectToGDPR", null) == "1"
        }

    @JvmStatic
    val consentString: String?
        get() = preferences.getString("IABTCF_TCString", null) ?: preferences.getString("IABConsent_ConsentString", null)

    @JvmStatic
    val consentStringVersion: ConsentImplementation.ConsentStringVersion?
        get() = when {
            // The version is taken from whichever consent string is present, checking the newer
            // key first.
            preferences.getString("IABTCF_TCString", null) != null -> ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
            preferences.getString("IABConsent_ConsentString", null) != null -> ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_1
            else -> null
        }

    /**
     * Networks never set return UNKNOWN; the map lives only in memory for the process.
     */
    @JvmStatic
    fun getConsentForNetwork(network: AdNetwork): NonIABConsent = networkConsents[network] ?: NonIABConsent.UNKNOWN

    fun setConsentForNetwork(network: AdNetwork, consent: NonIABConsent) {
        networkConsents[network] = consent
    }

    /**
     * If getInt throws ClassCastException because the value is stored as text, a stored "1" is
     * parsed to 1; unparsable or missing values give 0.
     */
    private fun readInt(key: String): Int = try {
        preferences.getInt(key, 0)
    } catch (e: ClassCastException) {
        preferences.getString(key, null)?.toIntOrNull() ?: 0
    }
}
