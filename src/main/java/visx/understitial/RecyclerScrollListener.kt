package visx.understitial

import androidx.recyclerview.widget.RecyclerView

class RecyclerScrollListener(val handler: UnderstitialHandler) : RecyclerView.OnScrollListener() {
    /**
     * Callback method to be invoked when the RecyclerView has been scrolled. This will be
     * called after the scroll has completed.
     * <p>
     * This callback will also be called if visible item range changes after a layout
     * calculation. In that case, dx and dy will be 0.
     *
     * @param recyclerView The RecyclerView which scrolled.
     * @param dx The amount of horizontal scroll.
     * @param dy The amount of vertical scroll.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // This fires for layout changes too, with dx and dy at 0, so the ad is repositioned after
        // relayout as well as after scrolling.
        super.onScrolled(recyclerView, dx, dy)
        handler.updateChildPosition(handler.type)
    }
}
