package visx.understitial

import android.graphics.Rect
import ad.controller.AdController
import visx.layout.ScreenUtil
import java.util.TimerTask

/**
 * A timer task that checks the visibility of the ad container
 * to apply the appropriate offset for the understitial.
 *
 * @param adManager The ad manager used to check visibility and apply offsets.
 */
internal class ExposureTask(private val owner: ManualUnderstitialHandler,private val adManager: AdController) : TimerTask() {

    override fun run() {
            val bannerView = adManager.adView
            // Nothing is done while the ad is not exposed at all, or when exposureChange is
            // unknown.
            if ((bannerView?.exposureChange ?: 0.0) > 0.0) {
                // Full exposure resets the offset to zero.
                if (adManager.adView?.exposureChange == 100.0) {
                    owner.applyOffset(0f, adManager)
                } else {
                    val visibleRect = Rect()
                    val adContainer = adManager.adContainer
                    // Without a container the rect stays empty, so both bounds are 0.
                    adContainer?.getLocalVisibleRect(visibleRect)
                    val viewStart = visibleRect.top.toFloat()
                    val viewEnd = visibleRect.bottom.toFloat()
                    // Get the position within the window
                    val location = IntArray(2)
                    adManager.adContainer?.getLocationInWindow(location)
                    val actualY = location[1]
                    when {
                        // A positive top of the local visible rect means the top is clipped, so
                        // the offset is moved down by that amount.
                        viewStart > 0 -> {
                            owner.applyOffset(viewStart, adManager)
                        }
                        // Otherwise the bottom is clipped; for example a 250 px view showing up to
                        // 180 gives an offset of -70.
                        actualY <= ScreenUtil.getVisibleRect(adManager.adContainer).bottom -> {
                            owner.applyOffset(
                                -((adManager.adView?.height ?: 0) - viewEnd),
                                adManager
                            )
                        }
                    }
                }
            }
        }
    }
