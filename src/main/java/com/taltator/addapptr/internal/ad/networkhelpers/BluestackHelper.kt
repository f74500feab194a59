/*
 * Shares Bluestack SDK state across ad instances: the app id the SDK was started with, the
 * placement ids in use, and the request preferences built from consent, location and targeting.
 * initialize must succeed before ads load; it locks the first app id and starts the SDK only once.
 * All methods are synchronized on the object so concurrent ads see consistent state.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.content.Context
import android.location.Location
import android.text.TextUtils
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.mngads.MNGAdsFactory
import com.mngads.util.MNGPreference

object BluestackHelper {
    private var appIdInUse: String? = null
    private val placementsIdInUse: MutableList<String> = ArrayList()

    @Synchronized
    fun initialize(context: Context, appId: String): Boolean {
        return if (appIdInUse != null && appIdInUse != appId) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(BluestackHelper::class.java, "Bluestack already initialized with different appId. Check your network key configuration.")
            }
            false
        } else {
            appIdInUse = appId
            if (!MNGAdsFactory.isInitialized()) {
                MNGAdsFactory.initialize(context, appId)
            }
            true
        }
    }

    @Synchronized
    fun addPlacementIdInUse(placementId: String): Boolean {
        return if (placementsIdInUse.contains(placementId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(BluestackHelper::class.java, "Bluestack already used the same placementId.")
            }
            false
        } else {
            placementsIdInUse.add(placementId)
            true
        }
    }

    @Synchronized
    fun removePlacementIdInUse(placementId: String) {
        placementsIdInUse.remove(placementId)
    }

    @Synchronized
    fun createMngPreference(activity: Activity, targetingInformation: TargetingInformation?): MNGPreference? {
        var manualLocation: Location? = null
        // Location is withheld only when consent is required, the consent string is not TCF
        // version 2 and this network's non-IAB consent is withheld.
        val needToWithholdConsent = ConsentHelper.isConsentRequired &&
                ConsentHelper.consentStringVersion != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
                ConsentHelper.getConsentForNetwork(AdNetwork.BLUESTACK) === NonIABConsent.WITHHELD
        if (!needToWithholdConsent) {
            manualLocation = LocationUtils.getLocation()
        }
        var preference: MNGPreference? = null
        // With neither a location nor targeting information the method returns null and no
        // preference is created.
        if (manualLocation != null || targetingInformation != null) {
            preference = MNGPreference()
            if (manualLocation != null) {
                preference.setLocation(manualLocation, 1, activity)
            }
            if (targetingInformation != null) {
                if (targetingInformation.keywordTargetingMap != null) {
                    // The joined string covers every key and keyword pair: a map {"a": ["x", "y"],
                    // "b": ["z"]} gives "a=x;a=y;b=z". An empty map leaves the keyword unset.
                    for (taggedEntries in targetingInformation.keywordTargetingMap!!.values) {
                        val taggedEntriesList: MutableList<String> = ArrayList()
                        for ((key, value) in targetingInformation.keywordTargetingMap!!) {
                            for (keyword in value) {
                                taggedEntriesList.add("$key=$keyword")
                            }
                        }
                        preference.setKeyword(TextUtils.join(";", taggedEntriesList))
                    }
                }
                val contentTargetingUrl = targetingInformation.contentTargetingUrl
                if (contentTargetingUrl != null) {
                    preference.setContentUrl(contentTargetingUrl)
                }
            }
        }
        return preference
    }
}
