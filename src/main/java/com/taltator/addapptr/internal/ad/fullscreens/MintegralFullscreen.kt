/*
 * Loads and shows a Mintegral fullscreen ad, either as an app-open splash or as an interstitial,
 * chosen from the config's extra info. loadInternal gets placement and unit ids from
 * MintegralHelper, creates one of the two handlers with its listeners and starts loading. The
 * listeners then forward load, show, click and failure events to the FullscreenAd notifiers. pause
 * and resume pass lifecycle events only to the splash handler, showInternal shows whichever
 * handler reports ready, and unloadInternal drops both handlers, destroying the splash one.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.MintegralHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class MintegralFullscreen : FullscreenAd() {
    private var mbNewInterstitialHandler: MBNewInterstitialHandler? = null
    private var mbSplashHandler: MBSplashHandler? = null

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // On Error no handler is created, the message is reported and false is returned. On
        // Success, true only means loading has started, and the outcome arrives later through the
        // listeners.
        return when (val result = MintegralHelper.initAndExtractMintegralValues(getActivity().application, adId)) {
            is ActionResult.Success -> {
                // Each load sets only one of the two handler fields, depending on whether the
                // extra info marks this as app open.
                if (MintegralHelper.isAppOpen(config.extraInfo)) {
                    // Load App Open
                    mbSplashHandler = MBSplashHandler(result.value.placementId, result.value.unitId).apply {
                        setSplashLoadListener(createSplashLoadListener())
                        setSplashShowListener(createSplashShowListener())
                        preLoad()
                    }
                } else {
                    // Load Interstitial
                    mbNewInterstitialHandler = MBNewInterstitialHandler(activity, result.value.placementId, result.value.unitId).apply {
                        // The mute flag is passed as 1 when video ads should be muted and as 2
                        // otherwise.
                        playVideoMute(if (isMuteVideoAds) 1 else 2)
                        setInterstitialVideoListener(createNewInterstitialListener())
                        load()
                    }
                }
                true
            }
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                false
            }
        }
    }

    /**
     * Only the splash handler is told about pause and resume; the interstitial handler gets no
     * lifecycle calls here.
     */
    override fun pause() {
        super.pause()
        mbSplashHandler?.onPause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        mbSplashHandler?.onResume()
    }

    override fun showInternal(): Boolean {
        // Comparing with true makes a null handler count as not ready, and the interstitial is
        // checked before the splash. True is returned as soon as show is called, while the shown
        // notification comes later from onAdShow or onShowSuccessed.
        return if (mbNewInterstitialHandler?.isReady == true) {
            mbNewInterstitialHandler?.show()
            true
        } else if (mbSplashHandler?.isReady == true) {
            // The splash needs an activity at show time, so the base class's current activity is
            // passed in.
            mbSplashHandler?.show(getActivity())
            true
        } else {
            false
        }
    }

    override fun unloadInternal() {
        // The interstitial handler is only dereferenced, while the splash handler gets onDestroy
        // before its reference is cleared.
        mbNewInterstitialHandler = null
        mbSplashHandler?.onDestroy()
        mbSplashHandler = null
    }

    private fun createNewInterstitialListener(): NewInterstitialListener {
        return object : NewInterstitialListener {
            override fun onLoadCampaignSuccess(mBridgeIds: MBridgeIds?) {
                // Loaded is reported when the campaign arrives; a resource failure after it is
                // ignored by the loading guard in Ad, so it does not change the loaded state.
                notifyListenerThatAdWasLoaded()
            }

            override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds?) {}

            override fun onResourceLoadFail(mBridgeIds: MBridgeIds?, error: String?) {
                notifyListenerThatAdFailedToLoad(error)
            }

            /**
             * Pause is notified before shown, the same order the splash show listener uses.
             */
            override fun onAdShow(mBridgeIds: MBridgeIds?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {}

            /**
             * Show failures are reported through the same load-failure notifier as load errors.
             */
            override fun onShowFail(mBridgeIds: MBridgeIds?, error: String?) {
                notifyListenerThatAdFailedToLoad(error)
            }

            override fun onVideoComplete(mBridgeIds: MBridgeIds?) {}

            override fun onEndcardShow(mBridgeIds: MBridgeIds?) {}

            override fun onAdClicked(mBridgeIds: MBridgeIds?) {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdCloseWithNIReward(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {}
        }
    }

    private fun createSplashLoadListener(): MBSplashLoadListener {
        return object : MBSplashLoadListener {
            /**
             * The int argument of this callback is not used; any load success counts as loaded.
             */
            override fun onLoadSuccessed(mBridgeIds: MBridgeIds?, i: Int) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onLoadFailed(mBridgeIds: MBridgeIds?, error: String?, i: Int) {
                notifyListenerThatAdFailedToLoad(error)
            }

            override fun isSupportZoomOut(mBridgeIds: MBridgeIds?, b: Boolean) {}
        }
    }

    private fun createSplashShowListener(): MBSplashShowListener {
        return object : MBSplashShowListener {
            override fun onShowFailed(mBridgeIds: MBridgeIds?, error: String?) {
                notifyListenerThatAdFailedToLoad(error)
            }

            override fun onShowSuccessed(mBridgeIds: MBridgeIds?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            /**
             * Dismissal goes through the fallback notifier here, while the interstitial listener's
             * onAdClose has an empty body and sends nothing.
             */
            override fun onDismiss(mBridgeIds: MBridgeIds?, i: Int) {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdTick(mBridgeIds: MBridgeIds?, i: Long) {}

            override fun onAdClicked(mBridgeIds: MBridgeIds?) {
                notifyListenerThatAdWasClicked()
            }

            override fun onZoomOutPlayStart(mBridgeIds: MBridgeIds?) {}

            override fun onZoomOutPlayFinish(mBridgeIds: MBridgeIds?) {}
        }
    }
}
