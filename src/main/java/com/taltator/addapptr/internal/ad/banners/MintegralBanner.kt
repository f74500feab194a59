/*
 * Loads Mintegral banners. A helper initialises the SDK from the application and the ad id and
 * returns either an error or placement and unit ids. On success the banner size is mapped, an
 * MBBannerView is created and initialised with those ids, given a listener, and told to load.
 * Pause and resume are forwarded to the view, and unloadInternal releases it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.AdCollapsableBannerLoader
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.MintegralHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

class MintegralBanner : BannerAd() {

    private var mbBannerView: MBBannerView? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: AdCollapsableBannerLoader.CollapsiblePosition?
    ): Boolean =
        when (val result = MintegralHelper.initAndExtractMintegralValues(this.activity.application, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                false
            }
            is ActionResult.Success -> {
                // Only three banner sizes are mapped here. Any other size reports a failure
                // instead of loading.
                val bannerSize = when (size) {
                    BannerSize.Banner320x53, BannerSize.Banner320x50 ->
                        com.mbridge.msdk.out.BannerSize(
                            3,
                            0,
                            0,
                        )
                    BannerSize.Banner300x250 ->
                        com.mbridge.msdk.out.BannerSize(
                            2,
                            0,
                            0
                        )
                    BannerSize.Banner320x100 ->
                        com.mbridge.msdk.out.BannerSize(
                            1,
                            0,
                            0
                        )
                    else -> {
                        notifyListenerThatAdFailedToLoad("unsupported size")
                        // This return exits loadInternal itself, not just the size mapping.
                        return false
                    }
                }

                // The view is created and stored before loading starts, so getBannerView returns
                // it even before onLoadSuccessed.
                mbBannerView = MBBannerView(activity)
                mbBannerView?.init(
                    bannerSize,
                    result.value.placementId,
                    result.value.unitId,
                )
                // A refresh time of 0 is passed to the SDK before loading.
                mbBannerView?.setRefreshTime(0)
                mbBannerView?.setBannerAdListener(createBannerAdListener())
                mbBannerView?.load()
                true
            }
        }

    /**
     * The base pause runs first, and then the Mintegral view is paused.
     */
    override fun pause() {
        super.pause()
        mbBannerView?.onPause()
    }

    /**
     * The base resume runs first, and then the view resumes.
     */
    override fun resume(activity: Activity) {
        super.resume(activity)
        mbBannerView?.onResume()
    }

    override fun unloadInternal() {
        mbBannerView?.release()
        mbBannerView = null
    }

    private fun createBannerAdListener() = object : BannerAdListener {
        // Only load results and clicks reach the base listener. The other callbacks below do
        // nothing.
        override fun onLoadSuccessed(ids: MBridgeIds?) = notifyListenerThatAdWasLoaded()
        override fun onLoadFailed(ids: MBridgeIds?, message: String?) =
            notifyListenerThatAdFailedToLoad(message)

        override fun onLogImpression(ids: MBridgeIds?) = Unit
        override fun onClick(ids: MBridgeIds?) {
            // The pause notice is sent before the click notice.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
        override fun onLeaveApp(ids: MBridgeIds?) = Unit
        override fun showFullScreen(ids: MBridgeIds?) = Unit
        override fun closeFullScreen(ids: MBridgeIds?) = Unit
        override fun onCloseBanner(ids: MBridgeIds?) = Unit
    }

    override fun getBannerView(): View? = mbBannerView
}
