/*
 * A RelativeLayout that hosts one VISX ad. Its settings come from XML attributes or setters, and
 * it builds a VisxAdManager from them each time the view is attached to a window, then cleans that
 * manager up on detach. The fields are read only at attach time, so set them before the view is
 * attached. When no tracker is supplied, a fallback tracker logs each callback and, once loading
 * finishes, shows the ad: as an interstitial, or inline by swapping this layout's children for the
 * ad container.
 */
package com.zendelia.visx.sdk.adview

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.widget.RelativeLayout
import bb.AdSpec
import bb.AdType
import com.zendelia.visx.sdk.R
import com.zendelia.visx.sdk.VisxAdManager
import visx.understitial.ScrollableAncestors
import app.ad.tracker.AbstractActionTracker
import visx.sdk.Logger2

/**
 * VisxAd class covers behaviour for banner and interstitial visx ads.
 * It is made of [VisxAdManager].
 */
@Suppress("TooManyFunctions")
class VisxAd : RelativeLayout {
    /**
     * Replaced by a fresh manager on every attach; onDetachedFromWindow calls cleanup on it.
     */
    private var adManager: VisxAdManager? = null
    private var fallbackAdManager: VisxAdManager? = null

    // for scrollable parent to apply effect
    private var anchorView: View? = null
    /**
     * Read once, in onAttachedToWindow through resolveActionTracker; a tracker set later only
     * affects the manager built on the next attach.
     */
    var actionTracker: AbstractActionTracker? = null

    /** Ad Id of the ad */
    var adId: String? = ""
    /**
     * Only assigned from the appDomain XML attribute; it is null when the attribute is absent and
     * stays empty with the other constructors.
     */
    private var appDomain: String? = ""
    /**
     * Expected as width and height joined by "x", such as "300x250"; getAdSize parses it, and it
     * is ignored when isInterstitial is true.
     */
    var adSize: String? = ""
    var isInterstitial: Boolean = false
    var isFixedSize: Boolean = false

    constructor(context: Context) : super(context)

    @SuppressLint("Recycle")
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        // Both default style arguments are 0, so values come only from the given attrs and the
        // theme.
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.VisxAd,
            0, 0
        )
        try {
            adId = a.getString(
                R.styleable.VisxAd_adID
            )
            adSize = a.getString(
                R.styleable.VisxAd_adSize
            )
            appDomain = a.getString(
                R.styleable.VisxAd_appDomain
            )
            isInterstitial = a.getBoolean(
                R.styleable.VisxAd_isInterstitial,
                false
            )
            isFixedSize = a.getBoolean(
                R.styleable.VisxAd_isFixedSize,
                false
            )
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads above throws.
            a.recycle()
        }
    }

    /**
     * Unlike the two-argument constructor, this one reads no XML attributes, so every field keeps
     * its default.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // create base ad config builder with ad id and context
        val adManagerConfig =
            VisxAdManager.Builder().context(context)
                .actionTracker(resolveActionTracker())
                .adId(adId)
        // build the config with ad spec to ad manager with given specs
        adManager = adManagerConfig.adSpec(
            if (isInterstitial) {
                // The interstitial spec needs no size, so getAdSize is not called on this path.
                AdSpec.INTERSTITIAL
            } else {
                AdSpec(getAdSize(), AdType.INLINE)
            }
        )
            .appDomain(appDomain)
            .fixedSize(isFixedSize)
            .anchorView(getAnchorView())
            .build()
    }

    public override fun onDetachedFromWindow() {
        // call cleanup when detached for avoiding memory leaks
        adManager?.cleanup()
        fallbackAdManager?.cleanup()
        super.onDetachedFromWindow()
    }

    /**
     * Returns the set action tracker, or a fallback that only logs the callbacks
     */
    private fun resolveActionTracker(): AbstractActionTracker = actionTracker ?: object : AbstractActionTracker() {
        // Every callback only logs, except onAdLoadingFinished, which also displays the loaded ad.
        override fun onEffectChange(effect: String) {
            log("onEffectChange() -> effect: $effect")
        }

        override fun onLandingPageOpened(inExternalBrowser: Boolean) {
            log("onLandingPageOpened in external browser: $inExternalBrowser")
        }

        override fun onAdLoadingStarted(adWrapper: VisxAdManager) {
            log("onAdLoadingStarted")
        }

        override fun onAdRequestStarted(adWrapper: VisxAdManager) {
            log("onAdRequestStarted")
        }

        override fun onAdResponseReceived(adWrapper: VisxAdManager, typename: String) {
            log("onAdResponseReceived: $typename")
        }

        override fun onAdLoadingFinished(adWrapper: VisxAdManager, typename: String) {
            log("onAdLoadingFinished: $typename")
            // The manager that finished loading is the one displayed, not necessarily the
            // adManager field.
            displayAdManager(adWrapper)
        }

        override fun onAdLoadingFailed(reason: String, errorCode: Int, isFinalError: Boolean) {
            log("onAdLoadingFailed: $reason errorCode: $errorCode is final: $isFinalError")
        }

        override fun onInterstitialClosed() {
            log("onInterstitialClosed")
        }

        override fun onVideoFinished() {
            log("onVideoFinished")
        }

        override fun onAdViewable() {
            log("onAdViewable()")
        }

        override fun onAdClicked() {
            log("onAdClicked")
        }

        override fun onAdLeftApplication() {
            log("onAdLeftApplication")
        }

        override fun onAdResumeApplication() {
            log("onAdResumeApplication()")
        }

        override fun onAdClosed() {
            log("onAdClosed")
        }

        override fun onAdSizeChanged(width: Int, height: Int) {
            log("onAdSizeChanged")
        }
        override fun onInterstitialWillBeClosed() {
            log("onInterstitialWillBeClosed")
        }
    }

    /**
     * Get anchor view for understitial effect
     */
    fun getAnchorView(): View? {
        // Once found, the anchor is cached. For interstitials it is never searched and stays null.
        // When no scrollable parent exists, each call warns and searches again.
        if (anchorView == null) {
            if (!isInterstitial) {
                if (ScrollableAncestors.findScrollableParent(this) != null) {
                    anchorView = ScrollableAncestors.findScrollableParent(this)
                } else {
                    Logger2.warn("Understitial effect cannot be applied. There is no AnchorView in the view hierarchy as a parent view")
                }
            }
        }
        return anchorView
    }

    private fun getAdSize(): Size {
        if (!TextUtils.isEmpty(adSize)) {
            // "320x50" splits to ["320", "50"] and gives Size(320, 50). With "320x" the trailing
            // empty part is dropped, so reading parts[1] throws: the exception is caught, width
            // keeps 320 and the result is Size(320, 0).
            val parts = adSize!!.split("x".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var width = 0
            var height = 0
            try {
                width = parts[0].toInt()
                height = parts[1].toInt()
            } catch (e: Exception) {
                log("exception: " + e.cause)
            }
            return Size(width, height)
        }
        // A null or empty adSize gives Size(0, 0).
        Logger2.warn("VISX_AD_BANNER: AdSize incorrect")
        return Size(0, 0)
    }

    private fun displayAdManager(adWrapper: VisxAdManager?) {
        adWrapper?.let {
            if (isInterstitial) {
                adWrapper.showInterstitial()
            } else {
                visibility = VISIBLE
                // Clearing first makes the new container replace any previous ad instead of
                // stacking next to it.
                removeAllViews()
                addView(adWrapper.getAdContainer())
            }
        }
    }

    private fun log(reason: String) {
        Logger2.debug("VISX_AD_BANNER: $reason")
    }

    /**
     * The JvmName keeps this method's JVM signature from clashing with the setter generated for
     * the public actionTracker property.
     */
    @JvmName("setActionTracker1")
    fun setActionTracker(actionTracker: AbstractActionTracker?) {
        this.actionTracker = actionTracker
    }

    companion object
}
