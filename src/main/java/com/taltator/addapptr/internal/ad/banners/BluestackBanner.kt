/*
 * Loads Bluestack banners through the MNG ads factory. The ad id must hold a media id and a slot
 * id separated by a colon. These initialise the SDK and form the placement id. The factory is set
 * up with banner and click listeners, then asked for a banner in the mapped size with targeting
 * preferences. The loaded view is kept for getBannerView, and unloadInternal releases the factory
 * and clears the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.AdCollapsableBannerLoader
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MNGAdsFactory
import com.mngads.listener.MNGBannerListener
import com.mngads.listener.MNGClickListener
import com.mngads.util.MNGAdSize
import com.mngads.util.MNGFrame

class BluestackBanner : BannerAd() {
    private var bluestackBannerAdsFactory: MNGAdsFactory? = null
    private var bannerView: View? = null

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: AdCollapsableBannerLoader.CollapsiblePosition?): Boolean {
        // Any exception thrown during setup or the load request becomes a failure report and a
        // false return.
        try {
            val keys =
                adId.split(":").toTypedArray()
            // Parts beyond the second are ignored. For example, "a:b:c" uses media id "a" and slot
            // id "b".
            if (keys.size < 2) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(
                        BluestackBanner::class.java,
                        "Not enough arguments for Bluestack config! Check your network key configuration."
                    )
                }
                notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
                return false
            }
            val mediaId = keys[0]
            val slotId = keys[1]

            if (!BluestackHelper.initialize(activity, mediaId)){
                notifyListenerThatAdFailedToLoad("Failed to initialise Bluestack SDK")
                return false
            }
            // For example, media id "123" and slot id "456" give the placement id "/123/456".
            val placementId = String.format("/%s/%s", mediaId, slotId)
            // Both listeners are attached before any load call, so early callbacks are not lost.
            bluestackBannerAdsFactory = MNGAdsFactory(activity).apply {
                setPlacementId(placementId)
                setBannerListener(createMngBannerListener())
                setClickListener(createMngClickListener())
            }
            // Targeting information from the base ad is turned into MNG preferences for the
            // request.
            val mngPreference = BluestackHelper.createMngPreference(activity, targetingInformation)
            when (size) {
                // The non-null assertion holds because the factory was assigned just above.
                BannerSize.Banner320x53, BannerSize.Banner320x50 -> bluestackBannerAdsFactory!!.loadBanner(MNGAdSize.MNG_BANNER, mngPreference)
                BannerSize.Banner300x250 -> bluestackBannerAdsFactory!!.loadBanner(MNGAdSize.MNG_MEDIUM_RECTANGLE, mngPreference)
                BannerSize.Banner320x100 -> bluestackBannerAdsFactory!!.loadBanner(MNGAdSize.MNG_LARGE_BANNER, mngPreference)
                BannerSize.Banner468x60 -> bluestackBannerAdsFactory!!.loadBanner(MNGAdSize.MNG_FULL_BANNER, mngPreference)
                BannerSize.Banner768x90 -> bluestackBannerAdsFactory!!.loadBanner(MNGAdSize.MNG_LEADERBOARD, mngPreference)
                else -> {
                    notifyListenerThatAdFailedToLoad("unsupported size")
                    return false
                }
            }
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }
        return true
    }

    /**
     * Releases the factory's memory and then drops both references, so getBannerView returns null
     * afterwards.
     */
    public override fun unloadInternal() {
        bluestackBannerAdsFactory?.releaseMemory()
        bluestackBannerAdsFactory = null
        bannerView = null
    }

    private fun createMngBannerListener(): MNGBannerListener =
        object : MNGBannerListener {
            // The refresh rate from the callback is not used.
            override fun bannerDidLoad(view: View, refreshRate: Int) {
                bannerView = view
                notifyListenerThatAdWasLoaded()
            }

            override fun bannerDidFail(exception: Exception) {
                notifyListenerThatAdFailedToLoad(exception.localizedMessage)
            }

            // Resize events are ignored.
            override fun bannerResize(frame: MNGFrame) {}
        }

    private fun createMngClickListener(): MNGClickListener =
        MNGClickListener {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

    override fun getBannerView(): View? = bannerView
}
