package visx.layout

import ad.controller.AdController
import visx.understitial.UnderstitialHandler

internal object AdLayoutUpdater {
    fun updateLayout(adController: AdController, forceReLayout: Boolean, installUnderstitialHandler: Boolean) {
        // The whole update is skipped if the view, container, ad size or context is null.
        adController.adView?.let { adView ->
            adController.adContainer?.let { adContainer ->
                adController.adWidthPx?.let { adSizeWidthDP ->
                    adController.adHeightPx?.let { adSizeHeightDP ->
                        adController.context?.let { context ->
                            val adSizeWidthPx = ScreenUtil.dpToPx(adSizeWidthDP, context)
                            val adSizeHeightPx = ScreenUtil.dpToPx(adSizeHeightDP, context)
                            val containerWidthPx = ScreenUtil.dpToPx(adController.displayController.containerWidth, context)
                            val containerHeightPx = ScreenUtil.dpToPx(adController.displayController.containerHeight, context)

                            AdViewUtils.setViewSize(adView, adSizeWidthPx, adSizeHeightPx);
                            AdViewUtils.setViewSize(adContainer, containerWidthPx, containerHeightPx);

                            // Setting layout params already requests a layout. These calls only
                            // add a redraw request.
                            if(forceReLayout) {
                                adView.invalidate()
                                adContainer.invalidate()
                            }
                            // Installing the understitial handler also cancels the controller's
                            // timer.
                            if (installUnderstitialHandler) {
                                UnderstitialHandler.installer.install(adController)
                                adController.cancelTimer()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules the layout update through [AdController.runOnUiThread]
     */
    fun scheduleLayoutUpdate(
        forceReLayout: Boolean,
        installUnderstitialHandler: Boolean,
        adController: AdController
    ) {
        // Posted to the UI thread because view sizes and layout params are changed in
        // updateLayout.
        adController.runOnUiThread(Runnable {
            updateLayout(
                adController,
                forceReLayout,
                installUnderstitialHandler
            )
        })
    }
}
