/*
 * Decides whether a network may be used by combining an SDK class lookup on the classpath, the
 * app's disabledNetworks set, unsupportedNetworks and ChildNetworkStopList. SDK lookups are cached
 * per network under a lock. AdLoader calls isNetworkEnabled to filter the members of RTA groups.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.module.ChildNetworkStopList

/**
 * Which networks have their SDK in the app, which the app switched off, and which may be used now.
 */
internal object SupportedNetworks {
    /**
     * Several networks share one SDK class, so they count as present or absent together; a network
     * missing from this map counts as having no SDK.
     */
    private val sdkClasses = mapOf(
        AdNetwork.ADCOLONY to "com.adcolony.sdk.AdColony",
        AdNetwork.ADMOB to "com.google.android.gms.ads.MobileAds",
        AdNetwork.DFP to "com.google.android.gms.ads.MobileAds",
        AdNetwork.DFPDIRECT to "com.google.android.gms.ads.MobileAds",
        AdNetwork.RTB2 to "com.google.android.gms.ads.MobileAds",
        AdNetwork.AMAZONHB to "com.amazon.device.ads.AdRegistration",
        AdNetwork.APPLOVIN to "com.applovin.sdk.AppLovinSdk",
        AdNetwork.APPLOVINMAX to "com.applovin.sdk.AppLovinSdk",
        AdNetwork.APPNEXUS to "com.appnexus.opensdk.SDKSettings",
        AdNetwork.BLUESTACK to "com.mngads.MNGAdsFactory",
        AdNetwork.CRITEOSDK to "com.criteo.publisher.Criteo",
        AdNetwork.FACEBOOK to "com.facebook.ads.AudienceNetworkAds",
        AdNetwork.FEEDAD to "com.zalnenor.android.FeedAd",
        AdNetwork.HUAWEI to "com.huawei.hms.ads.HwAds",
        AdNetwork.INMOBI to "com.inmobi.sdk.InMobiSdk",
        AdNetwork.IRONSOURCE to "com.ironsource.mediationsdk.IronSource",
        AdNetwork.MINTEGRAL to "com.mbridge.msdk.out.MBridgeSDKFactory",
        AdNetwork.OGURY to "com.ogury.sdk.Ogury",
        AdNetwork.PUBNATIVE to "net.pubnative.lite.sdk.HyBid",
        AdNetwork.SMAATO to "com.smaato.sdk.core.SmaatoSdk",
        AdNetwork.TEADS to "tv.teads.sdk.TeadsSDK",
        AdNetwork.VUNGLE2 to "com.vungle.warren.Vungle"
    )
    /**
     * Caches each lookup result, absent ones included, for the life of the process.
     */
    private val sdkPresence = HashMap<AdNetwork, Boolean>()

    /**
     * Insertion-ordered and mutable, so the app's switched-off networks keep the order they were
     * added in.
     */
    val disabledNetworks: MutableSet<AdNetwork> = LinkedHashSet()
    val unsupportedNetworks: Collection<AdNetwork> = emptyList()
    /**
     * Recomputed from every AdNetwork value on each access.
     */
    val networksWithRemovedSdks: Collection<AdNetwork>
        get() = AdNetwork.values().filter { !hasSDKForNetwork(it) }

    /**
     * Synchronized so that concurrent callers never touch the HashMap cache at the same time.
     */
    @Synchronized
    fun hasSDKForNetwork(network: AdNetwork): Boolean {
        // EMPTY needs no SDK and is always reported present.
        if (network == AdNetwork.EMPTY) {
            return true
        }
        return sdkPresence.getOrPut(network) {
            val className = sdkClasses[network]
            className != null && try {
                // Passing false only locates the class, without running its static initializers;
                // any Throwable, linkage errors included, counts as absent.
                Class.forName(className, false, SupportedNetworks::class.java.classLoader)
                true
            } catch (e: Throwable) {
                false
            }
        }
    }

    /**
     * Example: a network whose SDK class loads, but which the app added to disabledNetworks,
     * yields false.
     */
    fun isNetworkEnabled(network: AdNetwork): Boolean =
        hasSDKForNetwork(network) && network !in disabledNetworks && network !in unsupportedNetworks &&
                !ChildNetworkStopList.shouldSkipNetwork(network)
}
