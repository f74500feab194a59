package com.zendelia.visx.sdk.adview.container

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import visx.sdk.Logger2
import visx.understitial.UnderstitialHandler

/**
 * Container that holds VisxAdView either standalone or inside LinearLayout (if Advertising Label and/or Brand Markup
 * are delivered).
 *
 * Defines the callback that is required by the hosted ad view.
 */
class VisxAdViewContainer : RelativeLayout {
    /**
     * Must be set through setCallback before any layout, configuration change or lifecycle call,
     * since every override here calls it and an unset lateinit throws.
     */
    private lateinit var callback: Callback
    /**
     * Set once and never reset, so the callback's onSizeChanged fires at most once per container even if it
     * later collapses to 0x0 and grows again.
     */
    private var sizeNotified = false
    var understitialHandler: UnderstitialHandler? = null
    var modalViewCallback: ModalCloseListener? = null

    constructor(context: Context) : super(context) {
        applyDefaultBackground()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyDefaultBackground()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyDefaultBackground()
    }

    /**
     * Only fills in a background when none came from XML or a style, so an inflated background is
     * kept.
     */
    fun applyDefaultBackground() {
        if (background == null) {
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    fun addAdView(content: View?) {
        if (content == null) return
        // An ad view replaces every existing child so the container holds one ad at a time; any
        // other view is stacked on top of what is there.
        if (content is VisxAdView) {
            removeAllViews()
            addView(content)
        } else {
            addView(content)
        }
    }

    fun setCallback(cb: Callback) {
        callback = cb
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientations other than landscape or portrait (such as undefined) produce no callback.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            callback.onOrientationChanged(if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait")
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Going from a real size to 0x0 is treated as the ad being closed; a view that starts at
        // 0x0 does not trigger this.
        if (w == 0 && h == 0 && oldw != 0 && oldh != 0) {
            callback.onClosed()
        }
        // Make sure it is notified only at the first layout size change (avoid being notified at intermediate layout size changes)
        if (oldw == 0 && oldh == 0 && w != 0 && h != 0 && !sizeNotified) {
            sizeNotified = true
            // Errors from the callback are logged rather than thrown, so they do not abort the
            // layout pass that called onSizeChanged.
            try{
                callback.onSizeChanged(w, h)
            } catch(e: RuntimeException) {
                Logger2.logException("VIS.X SDK failed : RuntimeException.", e)
            } catch(e: Exception) {
                Logger2.logException("VIS.X SDK failed : Caught Exception.", e)
            } catch(e: Error) {
                Logger2.logException("VIS.X SDK failed : Uncaught Error.", e)
            }
        }
    }

    fun onShown() {
        callback.onShow()
    }

    fun onHidden() {
        callback.onHide()
    }

    fun onDestroyed() {
        callback.onDestroy()
    }

    interface Callback {
        fun onOrientationChanged(orientation: String)
        fun onSizeChanged(width: Int, height: Int)
        fun onHide()
        fun onShow()
        fun onClosed()
        fun onDestroy()
    }

    interface ModalCloseListener {
        fun onClosed()
    }
}
