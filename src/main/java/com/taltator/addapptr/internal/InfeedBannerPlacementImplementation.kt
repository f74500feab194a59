/*
 * Each requestAd filters the placement's rules for that request, runs its own AdLoader and answers
 * the request's completion listener once, with either a layout or an error. Loaders in flight are
 * tracked per request so that cancel and destroy can stop them, and a cancelled request never gets
 * an answer. Config updates are also passed to the optional cache listener and to the refresh-time
 * delegate.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestCompletionListener
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.InfeedBannerPlacement
import com.taltator.addapptr.InfeedBannerPlacementListener
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.PlacementConfig

/**
 * Banner placement that answers each request with its own mediation cycle.
 */
internal class InfeedBannerPlacementImplementation(
    name: String,
    private val data: InfeedPlacementData,
    private val configuration: BannerConfiguration,
    private val cache: ConfigUpdateListener?
) : PlacementImplementation(name, AdType.BANNER, data.size, false, false), InfeedBannerPlacement {

    override val adType: AdType
        get() = AdType.BANNER

    val requestConfigHandler: InfeedBannerConfigsHandler = data.configHandler

    /**
     * One live loader per pending request; an entry leaves on load, failure, cancel or destroy.
     */
    private val loaders = HashMap<BannerRequest, AdLoader>()

    override var loadedAdNames = "None"
        private set

    override fun setListener(listener: InfeedBannerPlacementListener?) {
        adDisplayListener = listener
    }

    override fun requestAd(request: BannerRequest, completionListener: BannerRequestCompletionListener) {
        // With manual counting, the app reports ad spaces itself through countAdSpace.
        if (!configuration.isManualAdSpaceCounting) {
            reportAdSpace()
        }
        reportMediationCycle()
        val requestConfigs = requestConfigHandler.filterRequestConfigs(configs, request)
        // The per-rule callbacks are left empty; the loader still counts requests and responses in
        // stats.
        val loader = AdLoader(AdType.BANNER, stats, object : AdLoader.Delegate {
            override fun onAdRequested(config: AbstractAdConfig) {}
            override fun onAdResponse(config: AbstractAdConfig) {}
            override fun onAdNotRequested(config: AbstractAdConfig) {}
            override fun onAdWillStartLoading(ad: Ad) {
                handleAdWillStartLoading(ad)
            }

            override fun onAdLoaded(ad: Ad) {
                loaders.remove(request)
                // An ad that arrives after cancel is unloaded, and the completion listener is not
                // called.
                if (request.isCancelled) {
                    ad.unload()
                    return
                }
                handleAdLoad(ad)
                loadedAdNames = ad.config.network.toString()
                // Uses the application context when no activity is current.
                completionListener.onRequestCompleted(BannerPlacementLayout(AdController.activity ?: AdController.application, ad as BannerAd), null)
            }

            override fun onFailedToLoadAd(message: String?) {
                loaders.remove(request)
                if (!request.isCancelled) {
                    completionListener.onRequestCompleted(null, BannerRequestError(message ?: "No ad"))
                }
            }
        })
        // Stored before load because a cycle can end inside load, for example when there is no
        // activity, and the failure callback then removes this entry. The reverse order would
        // leave a finished loader in the map.
        loaders[request] = loader
        loader.load(requestConfigs, size, InFeedPlacementTargetingInformationManager(request), data.useGlobalTargeting, collapseBannerLoader)
    }

    override fun cancel(request: BannerRequest) {
        // The flag also makes the delegate drop any answer for this request.
        request.isCancelled = true
        loaders.remove(request)?.cancel()
    }

    override fun countAdSpace() {
        reportAdSpace()
    }

    override fun applyPlacementConfig(config: PlacementConfig?) {
        super.applyPlacementConfig(config)
        if (config != null) {
            cache?.onConfigUpdated(config)
            // Only a positive interval is passed to the refresh delegate.
            if (config.bannerRefreshInterval > 0) {
                data.refreshConfigDelegate?.configUpdatedWithRefreshTime(config.bannerRefreshInterval)
            }
        }
    }

    override fun destroy() {
        // Cancelled loaders send no callbacks, so requests still pending get no completion call.
        loaders.values.toList().forEach { it.cancel() }
        loaders.clear()
        super.destroy()
    }
}
