/*
 * Resizes the ad view to the creative's size and its container to the display controller's
 * viewport, converting dp to px with the context's density. It can also request a redraw and
 * install the understitial handler. scheduleLayoutUpdate posts this work to the UI thread through
 * the controller, since updateLayout changes views directly.
 */
package visx.layout

import ad.controller.AdController

internal object AdLayoutUpdater {
    fun updateLayout(adController: AdController, forceReLayout: Boolean, installUnderstitialHandler: Boolean) {
        // Any null among the view, container, ad size or context makes the whole update do
        // nothing, including the understitial step.
        adController.adView?.let { adView ->
            adController.adContainer?.let { adContainer ->
                adController.adWidthDp?.let { adSizeWidthDP ->
                    adController.adHeightDp?.let { adSizeHeightDP ->
                        adController.context?.let { context ->
                            val adSizeWidthPx = ScreenUtil.dpToPx(adSizeWidthDP, context)
                            val adSizeHeightPx = ScreenUtil.dpToPx(adSizeHeightDP, context)
                            val viewportWidthPx = ScreenUtil.dpToPx(adController.displayController.viewportWidth, context)
                            val viewportHeightPx = ScreenUtil.dpToPx(adController.displayController.viewportHeight, context)

                            // The ad view and its container get different sizes, for example a
                            // 300x250 dp ad at density 2 becomes 600x500 px inside a
                            // viewport-sized container.
                            AdViewUtils.setViewSize(adView, adSizeWidthPx, adSizeHeightPx);
                            AdViewUtils.setViewSize(adContainer, viewportWidthPx, viewportHeightPx);

                            // Requests a redraw of both views after their sizes have been set.
                            if(forceReLayout) {
                                adView.invalidate()
                                adContainer.invalidate()
                            }
                            // The timer is cancelled right after the understitial is applied, and
                            // both happen only when every size input is present.
                            if (installUnderstitialHandler) {
                                adController.applyUnderstitial()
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
        adController.runOnUiThread(Runnable {
            updateLayout(
                adController,
                forceReLayout,
                installUnderstitialHandler
            )
        })
    }
}
