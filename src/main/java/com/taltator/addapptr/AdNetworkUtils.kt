/*
 * Maps an ad network to the version string of its SDK, or null when no SDK is present for that
 * network. Some networks are answered by calling the SDK's own version method and others by fixed
 * literal strings. Any throwable raised along the way is logged at error level and turned into
 * null.
 */
package com.taltator.addapptr

import android.util.Log
import com.amazon.device.ads.AdRegistration
import com.applovin.sdk.AppLovinSdk
import com.appnexus.opensdk.SDKSettings
import com.criteo.publisher.Criteo
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VersionInfo
import com.huawei.hms.ads.HwAds
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.module.Logger
import com.ironsource.mediationsdk.utils.IronSourceUtils
import com.ogury.sdk.Ogury
import com.smaato.sdk.core.SmaatoSdk
import tv.teads.sdk.TeadsSDK
import java.util.Locale

object AdNetworkUtils {

    @Suppress("MagicNumber")
    fun getSDKVersionName(adNetwork: AdNetwork): String? {
        // This check runs first, so no network SDK class is touched unless SupportedNetworks
        // reports an SDK for this network.
        if (!SupportedNetworks.hasSDKForNetwork(adNetwork)) return null

        return try {
            // The when has no else branch, so adding an AdNetwork value fails compilation until
            // that value gets a branch here.
            when (adNetwork) {
                AdNetwork.ADCOLONY -> "4.8.0"
                AdNetwork.ADMOB, AdNetwork.RTB2, AdNetwork.DFP, AdNetwork.DFPDIRECT -> {
                    val versionInfo: VersionInfo = MobileAds.getVersion()
                    // Locale.US keeps the digits ASCII whatever the device locale; version parts
                    // 22, 1 and 0 give 22.1.0.
                    String.format(
                        Locale.US, "%d.%d.%d",
                        versionInfo.majorVersion, versionInfo.minorVersion,
                        versionInfo.microVersion
                    )
                }
                AdNetwork.AMAZONHB -> {
                    val versionString: String = AdRegistration.getVersion()
                    val parts: List<String> = versionString.split('-')
                    // Takes the third dash-separated field, so x-y-1.2 yields 1.2; with fewer than
                    // three fields the result is null.
                    if (parts.size >= 3) parts[2] else null
                }
                AdNetwork.APPLOVIN, AdNetwork.APPLOVINMAX -> AppLovinSdk.VERSION
                AdNetwork.APPNEXUS -> SDKSettings.getSDKVersion()
                AdNetwork.BLUESTACK -> "4.1.4"
                AdNetwork.CRITEOSDK -> Criteo.getVersion()
                AdNetwork.EMPTY -> null // no SDK behind this network
                AdNetwork.FACEBOOK -> "6.14.0"
                AdNetwork.FEEDAD -> "1.5.8"
                AdNetwork.HUAWEI -> HwAds.getSDKVersion()
                AdNetwork.INMOBI -> InMobiSdk.getVersion()
                AdNetwork.IRONSOURCE -> IronSourceUtils.getSDKVersion()
                AdNetwork.MINTEGRAL -> "16.4.71"
                AdNetwork.OGURY -> Ogury.getSdkVersion()
                AdNetwork.PUBNATIVE -> "2.19.0"
                AdNetwork.SMAATO -> SmaatoSdk.getVersion()
                AdNetwork.SMARTAD, AdNetwork.SMARTADSERVERDIRECT -> "7.21.0"
                AdNetwork.TEADS -> TeadsSDK.getSdkVersion()
                AdNetwork.UNITY -> "4.9.1"
                AdNetwork.YOC -> "3.2.0"
                AdNetwork.VUNGLE2 -> "7.0.0"
            }
        } catch (e: Throwable) {
            // Catching Throwable also covers Errors, such as a class-loading failure from an SDK
            // call, not just Exceptions; nothing is logged unless error level is loggable.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Error checking network SDK version for $adNetwork", e)
            }
            null
        }
    }
}
