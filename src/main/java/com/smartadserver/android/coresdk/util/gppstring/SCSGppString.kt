package com.smartadserver.android.coresdk.util.gppstring

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.smartadserver.android.coresdk.util.ccpastring.SCSCcpaString
import com.smartadserver.android.coresdk.util.tcfstring.SCSTcfString

/**
 * Custom implementation for GPP part
 *
 * @param gppString the IAB GPP string
 * @param gppSidString the IAB list of Section id
 * @param versionValue the version value
 */
class SCSGppString(
    val gppString: String,
    val gppSidString: String,
    versionValue: Int
) {

    /**
     * Thrown if the gppString/gppSid used by a CMP are malformed.
     */
    class WrongCMPImplementationException(message: String) : Exception(
        "The GPP String have been badly implemented by the CMP. Reason: $message"
    )

    /**
     * The version of the GPP String (-1 = unknown version)
     */
    val version = GppVersion.versionForValue(versionValue)

    /**
     * Is the current GPP String valid or not.
     */
    val isValid: Boolean =
        version != GppVersion.GPP_V_UNKNOWN && isRawGppStringValid(gppString) && isRawGppSidStringValid(gppSidString)

    /**
     * Check if we can send IDS.
     * If the current string has either a TCF string or a USP-US v1 (USPV1) string, analyse it.
     *
     * @param context a Context used to get the TCF String from SharedPrefs. Can be the ApplicationContext.
     * @return true if the current GPP string is correctly readable and allows to send IDs.
     * @throws WrongCMPImplementationException if the current GPP String is badly implemented by the CMP (containing a TCFv2 or US Private v1 section, which are either malformed or wrong)
     */
    @Throws(WrongCMPImplementationException::class)
    fun canSendIds(context: Context): Boolean {
        /**
         * A null from the parse is treated like an empty list, so a malformed sid string and an
         * empty one both end in the same exception below.
         */
        val gppSidElements = gppSidStringToList(gppSidString) ?: emptyList()
        if (!isValid || gppSidElements.isEmpty()) {
            throw WrongCMPImplementationException("The current GPP String is invalid.")
        }

        val sharedPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val canSendIdsForTCF2: Boolean
        /**
         * Without a section 2 entry the TCF check is skipped and counts as allowing IDs, so only
         * the sections actually listed can veto.
         */
        if (2 in gppSidElements) { // 2 is TCFEU2
            val iabTcfStringForTCFV2 = sharedPrefs.getString("IABGPP_2_String", null)
                ?: throw WrongCMPImplementationException("gppSid '$gppSidString' contains '2' (TCFEU2) but the key IABGPP_2_String is either missing from SharedPreferences or invalid")
            val tcfStringV2Manager = SCSTcfString(iabTcfStringForTCFV2, true)
            if (!tcfStringV2Manager.isValid) {
                throw WrongCMPImplementationException("gppSid '$gppSidString' contains '2' (TCFEU2) but the related TCF string is invalid: '$iabTcfStringForTCFV2'")
            }
            // This result is only combined with the CCPA result at the end; a TCF refusal does not
            // stop the section 6 checks, which can still throw.
            canSendIdsForTCF2 = tcfStringV2Manager.canSendIds(context)
        } else {
            canSendIdsForTCF2 = true
        }

        /**
         * Same pattern as the TCF block: a missing key or an invalid string throws instead of
         * returning false.
         */
        val canSendIdsForCCPA: Boolean
        if (6 in gppSidElements) { // 6 is USP1
            val iabUSPrivacyString = sharedPrefs.getString("IABGPP_6_String", null)
                ?: throw WrongCMPImplementationException("gppSid '$gppSidString' contains '6' (USP1) but the key IABGPP_6_String is either missing from SharedPreferences or invalid")
            val ccpaManager = SCSCcpaString(iabUSPrivacyString)
            if (!ccpaManager.isValid) {
                throw WrongCMPImplementationException("gppSid '$gppSidString' contains '6' (USP1) but the related CCPA string is invalid: '$iabUSPrivacyString'")
            }
            canSendIdsForCCPA = ccpaManager.canSendIds()
        } else {
            canSendIdsForCCPA = true
        }

        /**
         * Both checks must allow IDs; with neither section 2 nor 6 listed the result is true.
         */
        return canSendIdsForTCF2 && canSendIdsForCCPA
    }

    /**
     * Check if we can send Location.
     * If the current string has a TCF string, analyse it.
     *
     * @param context a Context used to get the TCF String from SharedPrefs. Can be the ApplicationContext.
     * @return true if the current GPP string allows sending location Info
     * @throws WrongCMPImplementationException
     * if the current GPP String is badly implemented by the CMP (containing a TCFv2 section, which is either malformed or wrong)
     */
    @Throws(WrongCMPImplementationException::class)
    fun canSendLocation(context: Context): Boolean {
        // Repeats the validation from canSendIds, so an invalid or empty sid string throws here
        // too rather than returning false.
        val gppSidElements = gppSidStringToList(gppSidString) ?: emptyList()
        if (!isValid || gppSidElements.isEmpty()) {
            throw WrongCMPImplementationException("The current GPP String is invalid.")
        }


        // Only section 2 can restrict location; section 6 is not consulted here.
        if (2 in gppSidElements) { // 2 is TCFEU2
            val sharedPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            sharedPrefs.getString("IABGPP_2_String", null)?.let { iabTcfStringForTCFV2 ->
                val tcfStringV2Manager =
                    SCSTcfString(iabTcfStringForTCFV2, true)
                return if (tcfStringV2Manager.isValid) {
                    tcfStringV2Manager.canSendLocation(context)
                } else {
                    throw WrongCMPImplementationException("gppSid '$gppSidString' contains '2' (TCFEU2) but the related TCF string is invalid: '$iabTcfStringForTCFV2'")
                }
            } ?: throw WrongCMPImplementationException("gppSid '$gppSidString' contains '2' (TCFEU2) but the key IABGPP_2_String is either missing from SharedPreferences or invalid")
        } else {
            // No TCF section listed means location is allowed.
            return true
        }
    }


    enum class GppVersion(val value: Int) {
        GPP_V1(1),
        GPP_V_UNKNOWN(-1);

        companion object {
            /**
             * Only value 1 is recognised; any other number, including 0 or 2, maps to the unknown
             * version, and that alone makes isValid false.
             */
            fun versionForValue(value: Int): GppVersion {
                return when (value) {
                    1 -> GPP_V1
                    else -> GPP_V_UNKNOWN
                }
            }
        }
    }

    companion object {
        fun isRawGppSidStringValid(rawGppSid: String): Boolean {
            // Accepts underscore-separated integers where -1 is the only allowed negative, e.g.
            // "2_6" or "-1", but rejects "", "2_" and "_2".
            return Regex("((-1|\\d+)_)*(\\d+|-1)").matches(rawGppSid)
        }

        /**
         * Convert a String made of Sections ids (i.e '3_6_7') to a List of Sections ids (i.e '3_6_7' --> listOf(3, 6, 7)).
         * Returns null if the String cannot be converted to a List i.e if it's not made only of numbers.
         */
        fun gppSidStringToList(rawGppSid: String): List<Int>? {
            return if (isRawGppSidStringValid(rawGppSid)) {
                try {
                    // Digit runs that pass the regex can still overflow Int (e.g. "99999999999"),
                    // which is why NumberFormatException is caught.
                    rawGppSid.split("_").map { it.toInt() }
                } catch (e: NumberFormatException) {
                    null // not only numbers
                }
            } else {
                null // not only numbers
            }
        }

        fun isRawGppStringValid(rawGppString: String): Boolean {
            // Allows letters, digits and . ~ _ -; an empty string never matches, since at least
            // one character is required.
            return Regex("([A-Z]|[a-z]|\\d|\\.|~|_|-)+").matches(rawGppString)
        }
    }
}
