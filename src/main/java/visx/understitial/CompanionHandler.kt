/*
 * Shows an HTML companion creative in a sticky overlay drawn over the host Activity's window,
 * sized from a width and height given in dp. The first show call builds, on the UI thread, a
 * container placed at the anchor view or the window root. That container holds a sticky layout
 * with a WebView and a close button, and a global layout listener is registered on it. When that
 * listener first fires, it measures the container, works out where the sticky rests at the
 * container's bottom, and slides it in; later show calls only replay the slide-in. Close clicks
 * and resize or expand states animate it back out.
 */
package visx.understitial

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import ad.controller.AdController
import visx.layout.ScreenUtil
import com.zendelia.visx.sdk.mraid.close.CloseEventRegion
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2
import mraid.model.AdState.LoadStatus
import kotlin.math.roundToInt

/**
 * Width and height are parsed once into dp sizes; a value that is not a positive number becomes 0,
 * which gives a zero-size overlay.
 */
internal class CompanionHandler(
    private val manager: AdController,
    private val html: String,
    width: String,
    height: String,
) {

    /**
     * Full-width layer added to the window's decor view at the anchor's vertical position; it
     * holds the sticky layout, and its layout passes drive onLayoutChanged.
     */
    private var container: RelativeLayout? = null
    /**
     * Public together with stickyLayout so AnimationListener can make both visible when the
     * entrance animation starts.
     */
    var webView: WebView? = null
    var stickyLayout: RelativeLayout? = null

    /**
     * Resting Y of the sticky inside the container: the container height minus the sticky height
     * in pixels, set in onLayoutChanged.
     */
    private var stickyOffset = 0f
    private var contentHeight = 0
    /**
     * Becomes true after the first layout pass; until then show builds the layout instead of
     * sliding in.
     */
    private var positioned = false
    /**
     * Kept with the observer it was registered on so slideIn can remove it once the sticky is
     * shown.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var observer: ViewTreeObserver? = null
    /**
     * True only until the first layout pass, so only that pass may trigger the slide-in.
     */
    private var pendingShow = true
    /**
     * Set to false only when the close button is clicked while the controller has an ad view.
     */
    internal var visible = true

    private val widthDp: Int = parseSize(width)
    private val heightDp: Int = parseSize(height)

    /**
     * Shows the companion ad.
     *
     * @param animation The entrance animation.
     * @param direction The direction of the slide.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun show(animation: String, direction: String) {
        // Before the first layout pass the overlay is built; the animation argument is not used on
        // either path.
        if (!positioned) {
            val activity = manager.context as Activity?
            activity?.runOnUiThread { createLayoutOnUiThread(animation, direction) }
        } else if (stickyLayout != null) {
            val activity = manager.context as Activity?
            activity?.runOnUiThread { slideInOnUiThread(direction) }
        } else {
            val logMessage = StringBuilder()
            logMessage.append("BrandedTakeoverFailed").append(" : Branded takeover not initialized")
            Logger2.log(
                LogCategory.REMOTE_LOGGING,
                "CompanionHandler",
                logMessage.toString(),
                LogLevel.NOTICE,
                "showBrandedTakeoverSticky",
                manager
            )
        }
    }

    private fun createLayoutOnUiThread(animation: String, direction: String) {
        createLayout(direction)
    }

    private fun slideInOnUiThread(direction: String) {
        slideIn(direction)
    }

    /**
     * Creates the WebView overlay with the rendered companion creative.
     *
     * @param direction The direction of the slide.
     */
    private fun createLayout(direction: String) {

        // An existing WebView is reused, so a repeated build keeps the same view and reapplies the
        // settings below to it.
        if (webView == null) {
            webView = WebView(manager.context!!)
            val webViewParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            webView?.layoutParams = webViewParams
        }
        webView?.id = 51
        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.settings?.javaScriptEnabled = true
        if (stickyLayout == null) {
            stickyLayout = RelativeLayout(manager.context)
        }
        // Both views stay invisible until an entrance animation starts, so the creative never
        // shows at its pre-animation position.
        webView?.visibility = View.INVISIBLE
        stickyLayout?.visibility = View.INVISIBLE

        // Dp sizes become pixels by multiplying by density and rounding; for example, 320 dp at
        // density 2.75 gives 880 px.
        val width: Int =
            (widthDp * manager.density).roundToInt()
        val height: Int =
            (heightDp * manager.density).roundToInt()
        val stickyParams = LinearLayout.LayoutParams(width, height)
        val cwvParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        stickyLayout?.layoutParams = stickyParams
        webView?.layoutParams = cwvParams
        // The context must be an Activity with a window, because the cast to ViewGroup below fails
        // on a null decor view.
        val activity = manager.context as Activity?
        val window = activity?.window
        val decorView = if (activity != null && window != null) {
            window.decorView
        } else {
            null
        }

        val rootView = decorView as ViewGroup

        container = RelativeLayout(manager.context)
        val anchorLoc = IntArray(2)
        val viewheight: Int
        val anchor = manager.anchorView
        // With an anchor, the container takes the anchor's height and window position; without
        // one, it takes the window root's height minus the status bar.
        if (anchor != null) {
            viewheight = anchor.height
            anchor.getLocationInWindow(anchorLoc)
        } else {
            val statusBarHeight = ScreenUtil.statusBarView(manager.context!!).height
            viewheight = rootView.height - statusBarHeight
            rootView.getLocationInWindow(anchorLoc)
        }
        // Only a RecyclerView anchor keeps the full height; otherwise the status bar height is
        // taken off, so with no anchor it is taken off twice. For example, a 2000 px root and an
        // 80 px bar give 1920, then 1840.
        if (manager.anchorView is RecyclerView) {
            container?.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                viewheight
            )
        } else {
            container?.layoutParams =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    viewheight - ScreenUtil.statusBarView(manager.context!!).height
                )
        }
        rootView.addView(container)

        // Places the container's top at the anchor's window position, so the overlay lines up with
        // the anchor.
        container?.y = anchorLoc[1].toFloat()
        observer = container?.viewTreeObserver
        // The listener fires on every layout pass of the container's tree until slideIn removes
        // it.
        val listener = ViewTreeObserver.OnGlobalLayoutListener { onLayoutChanged(direction) }
        layoutListener = listener
        observer?.addOnGlobalLayoutListener(listener)

        // Loading is posted to the WebView's queue, so it runs on the UI thread after this method
        // has attached the views.
        loadHtml()

        stickyLayout?.addView(webView)
        container?.addView(stickyLayout)
        // Added after the WebView, so the button is drawn above it in the sticky layout.
        val closeBtn = createCloseButton()
        stickyLayout?.addView(closeBtn)
    }

    /**
     * Called when the layout is ready. It measures dimensions and applies offset.
     *
     * @param direction The direction of the slide.
     */
    private fun onLayoutChanged(direction: String) {
        contentHeight = container?.measuredHeight ?: 0

        // Resting Y that puts the sticky's bottom on the container's bottom; for example, a 1840
        // px container and 50 dp at density 3 give 1840 - 150 = 1690.
        stickyOffset = contentHeight.toFloat() - (heightDp * manager.density)

        // A resized or expanded ad hides the overlay instead, and because the listener is not
        // removed on this path, this repeats on each later layout pass.
        val status = manager.status
        if (status == LoadStatus.RESIZED || status == LoadStatus.EXPANDED) {
            Logger2.debug("CompanionHandler dismissed, state resize or expand")
            animateOut("", "rising-up")
        } else if (pendingShow) {
            slideIn(direction)
        }
        // Set on every pass, so after the first one show only slides in, and later passes no
        // longer trigger a slide-in.
        positioned = true
        pendingShow = false
    }

    /**
     * Animates the sticky overlay out of view.
     *
     * @param entrance The entrance animation type.
     * @param exit The exit animation type.
     */
    internal fun animateOut(entrance: String, exit: String) {
        // Does nothing before the sticky exists; an unknown exit value starts no animation, and
        // entrance is not used.
        val sticky = stickyLayout ?: return
        // rising-up moves translationY to one sticky height past the resting offset, which is
        // where the vertical slide-in starts; the sideways exits move the sticky one width past
        // the right or left edge. Each runs for 500 ms.
        when (exit) {
            "rising-up" -> sticky.animate().translationY((sticky.height + stickyOffset)).setDuration(500)
            "left-to-right" -> sticky.animate().translationX(sticky.width.toFloat()).setDuration(500)
            "right-to-left" -> sticky.animate().translationX((-sticky.width).toFloat()).setDuration(500)
        }
    }

    /**
     * Creates the close button for the sticky overlay.
     *
     * @return The configured Button.
     */
    private fun createCloseButton(): Button {
        val closeButton: Button =
            CloseEventRegion.createButton(manager, webView)
        // A View holds a single click listener, so this replaces any listener createButton set on
        // the button.
        closeButton.setOnClickListener {
            onCloseClicked(it)
        }
        return closeButton
    }

    /**
     * The exit animation runs even without an ad view, but the closed event and the visible flag
     * depend on one.
     */
    private fun onCloseClicked(view: View?) {
        animateOut("", "rising-up")
        manager.adView?.let {
            it.fireEvent("visxStickyIsClosed")
            visible = false
        }
    }

    /**
     * Initiates loading HTML content into the WebView.
     */
    private fun loadHtml() {
        // Bytes use the platform default charset, which is UTF-8 on Android and matches the
        // charset declared in loadData.
        val data: ByteArray = html.toByteArray()
        val encodedData = Base64.encodeToString(data, Base64.NO_PADDING)
        webView?.post {
            this.loadData(encodedData)
        }
    }

    /**
     * Loads data into the WebView.
     *
     * @param encodedData The base64 encoded HTML data.
     */
    private fun loadData(encodedData: String) {
        // The base64 argument tells the WebView to decode the data before rendering it as HTML.
        webView?.loadData(encodedData, "text/html; charset=utf-8", "base64")
    }

    private fun slideIn(direction: String) {
        // The listener is removed only while the observer is alive; otherwise both references stay
        // and removal is retried on the next slide-in.
        if (this.observer != null && layoutListener != null) {
            if (this.observer!!.isAlive()){
                this.observer?.removeOnGlobalLayoutListener(layoutListener)
                this.layoutListener = null
                this.observer = null
            }
        }
        // Moves the sticky to its resting place before the entry offset for the chosen direction
        // is applied.
        this.stickyLayout?.y = (contentHeight.toFloat() - (heightDp * manager.density))
        this.stickyLayout?.x = 0.0f
        // Sideways entries start one width off the left or right edge and animate translationX
        // back to 0; a width of 0 before the first layout means no visible slide.
        if (direction == "left-to-right") {
            this.stickyLayout?.x = (this.stickyLayout?.width?.toFloat() ?: 0f)*-1
            slideViewIn(this.stickyLayout)
        } else if (direction == "right-to-left") {
            this.stickyLayout?.x = (this.stickyLayout?.width?.toFloat() ?: 0f)
            slideViewIn(this.stickyLayout)
        } else {
            // Any other direction starts one sticky height below the resting place and rises to
            // stickyOffset, for example from 1840 to 1690 for a 150 px sticky.
            stickyLayout?.y = (contentHeight.toFloat() - (heightDp * manager.density)).plus(stickyLayout?.height?.toFloat() ?: 0f)
            stickyLayout?.animate()?.translationY(stickyOffset)?.setListener(
                AnimationListener(
                    this
                )
            )?.setDuration(500)
        }
        // The success log and the displayed event are sent as soon as the animation is set up, not
        // when it ends.
        Logger2.log(
            LogCategory.REMOTE_LOGGING,
            "CompanionHandler",
            "BrandedTakeoverSuccess",
            LogLevel.DEBUG,
            "showBrandedTakeoverSticky",
            manager
        )
        manager.adView?.fireEvent("visxStickyIsDisplayed")

    }

    /**
     * Gives the sideways entries the same visibility reveal that AnimationListener gives the
     * vertical one.
     */
    private fun slideViewIn(view: View?) {
        view?.animate()?.translationX(0f)?.setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                stickyLayout?.visibility = View.VISIBLE
                webView?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })?.setDuration(500)
   }

    /**
     * "120" gives 120; "-5" and "0" give 0; a non-number such as "abc" is logged and gives 0.
     */
    private fun parseSize(value: String): Int {
        var size: Int = 0
        try {
            size = value.toInt()
            if (size <= 0) {
                size = 0
            }
        } catch (_: NumberFormatException) {
            Logger2.log("Value for CompanionHandler size is not number")
        }
        return size
    }

    /**
     * Runs on the calling thread, unlike showIfReady, which switches to the UI thread; the layout
     * stays built, so showIfReady can undo this.
     */
    fun hideViews() {
        stickyLayout?.visibility = View.GONE
        webView?.visibility = View.GONE
        container?.visibility = View.GONE
    }

    fun showIfReady() {
        // Does nothing until createLayout has built all three views; then shows the three that
        // hideViews hid.
        if ((stickyLayout != null) && (webView != null) && (container != null)) {
            val activity = manager.context as Activity?
            activity?.runOnUiThread {
                stickyLayout?.visibility = View.VISIBLE
                webView?.visibility = View.VISIBLE
                container?.visibility = View.VISIBLE
            }
        }
    }

    companion object StickyEligibility {

        /**
         * Tells whether the sticky overlay may be shown for the given ad manager's state.
         *
         * @param visxAdManager The ad manager whose state is checked.
         */
        fun isAvailable(visxAdManager: AdController): Boolean {
            // Showing is refused while the ad is resized, expanded, hidden, interstitial or sticky.
            return visxAdManager.status != LoadStatus.RESIZED &&
                    visxAdManager.status != LoadStatus.EXPANDED &&
                    visxAdManager.status != LoadStatus.HIDDEN &&
                    !visxAdManager.interstitial && !visxAdManager.isSticky
        }
    }

}
