package visx.understitial

import ad.controller.AdController
import androidx.recyclerview.widget.RecyclerView
import visx.layout.ScreenUtil

class ScrollListener(private val manager: AdController,
                     private val scrollRangeFromTop: Int,
                     private val scrollRangeFromSide: Int
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val currentDy = ScreenUtil.pxToDp(dy, manager.context!!)

        // The counter is shared through the ReactiveScrollingHandler object and is added to in px,
        // so small moves are not lost; enabling the events sets it to the list's offset.
        ReactiveScrollingHandler.accumulatedScroll+=dy

        // JavaScript is sent only while an anchor exists, but the scroll above is accumulated
        // either way.
        manager.anchorView?.let{
            manager.adView?.injectJavascript(
                "mraid.visxOnScroll(" + scrollRangeFromTop + ", "
                        + scrollRangeFromSide + ", "
                        + ScreenUtil.pxToDp(ReactiveScrollingHandler.accumulatedScroll, manager.context!!) + ", "
                        + currentDy + ");"
            );
        }

    }

}
