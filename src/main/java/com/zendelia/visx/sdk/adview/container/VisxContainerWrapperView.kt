/*
 * Stacks up to three views vertically: an advertising label WebView on top, the ad container in
 * the middle and a brand markup WebView at the bottom. Each setter fetches its WebView, creating
 * it on first use and moving it to its end of the stack, then either loads the markup or, for
 * empty or "undefined" input, drops the view and reports the viewport size plus a stored height to
 * the controller's action tracker. addContainer chooses the container's slot from the current
 * child count and the label's id, so it can be called before or after the setters.
 */
package com.zendelia.visx.sdk.adview.container

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.Base64
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import ad.controller.AdController
import app.quanorel.BrandLayoutListener
import app.quanorel.LabelLayoutListener
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2

/**
 * visxAdSDKManager supplies the action tracker and display controller used for size reports and is
 * passed to every remote log call.
 */
class VisxContainerWrapperView(context: Context, internal val visxAdSDKManager: AdController) :
    LinearLayout(context) {
    internal var advertisingLabelWebView: WebView? = null
    internal var brandMarkupWebView: WebView? = null
    /**
     * Added to the viewport height in setAdvertisingLabel's size report, and set to 0 by
     * setBrandMarkupHtml's empty branch.
     */
    internal var advertisingLabelHeight = 0
    internal var brandMarkupHeight = 0

    init {
        orientation = VERTICAL
        // RelativeLayout params are set on the wrapper itself, so it fills its parent's width and
        // wraps its content's height.
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Removing and re-adding at index 0 keeps the label as the top child on every call; removeView
     * does nothing when the view is not a child yet. For example, [container, markup] becomes
     * [label, container, markup].
     */
    private fun getAdvertisingLabelWebView(): WebView {
        if (advertisingLabelWebView == null) {
            advertisingLabelWebView = newWebView
        }
        val webView = advertisingLabelWebView!!
        this.removeView(webView)
        this.addView(webView, 0)
        return webView
    }

    /**
     * Re-adding at childCount after removal appends, so the markup always ends up as the bottom
     * child.
     */
    private fun getBrandMarkupWebView(): WebView {
        if (brandMarkupWebView == null) {
            brandMarkupWebView = newWebView
        }
        val webView = brandMarkupWebView!!
        this.removeView(webView)
        this.addView(webView, childCount)
        return webView
    }

    /**
     * A fresh WebView is built on each read, so the getters store the result in a field to reuse
     * it.
     */
    private val newWebView: WebView
        get() {
            val webView = WebView(context)
            webView.layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            return webView
        }

    /**
     * Method allows add ad container to wrapper view as desired
     */
    fun addContainer(visxAdViewContainer: VisxAdViewContainer) {
        // With two children (label and markup) the container goes between them at index 1. A
        // single child with id 10001 is the label, so the container goes after it; any other
        // single child goes below the container. With no children the container is appended. With
        // three or more children nothing is added.
        if (childCount > 0) {
            if (childCount == 2) {
                addView(visxAdViewContainer, 1)
            } else if (childCount == 1) {
                if (getChildAt(0).id == 10001) {
                    addView(visxAdViewContainer)
                } else {
                    addView(visxAdViewContainer, 0)
                }
            }
        } else {
            addView(visxAdViewContainer)
        }
    }

    /**
     * Displays the Advertising Label in a WebView
     *
     * @param advertisingLabel - HTML markup
     */
    fun setAdvertisingLabel(advertisingLabel: String) {
        // The view is fetched first, so it is created and moved to the top even when the input
        // turns out to be empty.
        val webView = getAdvertisingLabelWebView()
        if (TextUtils.isEmpty(advertisingLabel) || advertisingLabel == "undefined") {
            if (!TextUtils.isEmpty(advertisingLabel) && advertisingLabel != "undefined") {
                webView.visibility = GONE
                advertisingLabelWebView = null
                logAdvertisingLabelFailure(
                    "WebView for AdLabel not created. Reason: AdLabel " +
                            "string null, empty or undefined"
                )
            } else if (advertisingLabelWebView != null) {
                // The view is detached but the field keeps it, so a later call reuses the same
                // WebView.
                removeView(advertisingLabelWebView)
                logAdvertisingLabelFailure("WebView for AdLabel removed. Reason: AdLabel " +
                        "string null, empty or undefined")
            } else {
                logAdvertisingLabelFailure("WebView for AdLabel null")
            }
            brandMarkupHeight = 0
            // The reported height is the viewport height plus advertisingLabelHeight; for example,
            // a viewport of 250 and a stored height of 30 report 280.
            visxAdSDKManager.actionTracker.onAdSizeChanged(
                visxAdSDKManager.displayController.viewportWidth,
                visxAdSDKManager.displayController.viewportHeight + advertisingLabelHeight
            )
        } else {
            webView.visibility = VISIBLE
            // addContainer looks for this id to tell that a lone child is the label.
            webView.id = 10001
            // loadData is told the payload is base64 so markup characters like # or % are not read
            // as URL syntax.
            val data = Base64.encodeToString(advertisingLabel.toByteArray(), Base64.NO_PADDING)
            // Loading is posted to the view's queue, so it runs on the UI thread after this call
            // returns, using the data captured here.
            webView.post(Runnable { loadAdvertisingLabelHtml(webView, data) })
            setBackgroundTransparent(webView)
            Logger2.log(
                LogCategory.REMOTE_LOGGING, TAG, "VisxMessageAboveSuccess",
                LogLevel.INFO, "displayAdvertisingLabel", visxAdSDKManager
            )
            val observer = webView.viewTreeObserver
            // Adding a listener to an observer that is no longer alive throws
            // IllegalStateException, so the check comes first.
            if (observer.isAlive) {
                observer.addOnGlobalLayoutListener(LabelLayoutListener(webView, this))
            }
        }
    }

    /**
     * Displays the Brand Markup in a WebView
     *
     * @param brandMarkupHTML - HTML markup
     */
    fun setBrandMarkupHtml(brandMarkupHTML: String) {
        // Same flow as setAdvertisingLabel, except the view sits at the bottom and the report adds
        // brandMarkupHeight.
        val webView = getBrandMarkupWebView()
        if (TextUtils.isEmpty(brandMarkupHTML) || brandMarkupHTML == "undefined") {
            if (!TextUtils.isEmpty(brandMarkupHTML) && brandMarkupHTML != "undefined") {
                webView.visibility = GONE
                brandMarkupWebView = null
                logBrandMarkupFailure("WebView for Branding markup not created. Reason: BrandingMarkup " +
                        "string null, empty or undefined")
            } else if (brandMarkupWebView != null) {
                removeView(brandMarkupWebView)
                logBrandMarkupFailure("WebView for Branding markup removed. Reason: BrandingMarkup " +
                        "string null, empty or undefined")
            } else {
                logBrandMarkupFailure("WebView for Branding markup null")
            }
            advertisingLabelHeight = 0
            // Reports the viewport size plus brandMarkupHeight.
            visxAdSDKManager.actionTracker.onAdSizeChanged(
                visxAdSDKManager.displayController.viewportWidth,
                visxAdSDKManager.displayController.viewportHeight + brandMarkupHeight
            )
        } else {
            webView.visibility = VISIBLE
            // This id differs from the label's 10001, so addContainer never takes the markup for
            // the label.
            webView.id = 10002
            val data = Base64.encodeToString(brandMarkupHTML.toByteArray(), Base64.NO_PADDING)
            webView.post(Runnable { loadBrandMarkupHtml(webView, data) })
            setBackgroundTransparent(webView)
            Logger2.log(
                LogCategory.REMOTE_LOGGING, TAG, "VisxMessageBelowSuccess", LogLevel.DEBUG,
                "displayBrandingMarkup", visxAdSDKManager
            )
            val observer = webView.viewTreeObserver
            if (observer.isAlive) {
                observer.addOnGlobalLayoutListener(BrandLayoutListener(webView, this))
            }
        }
    }

    /**
     * Sent as a remote log at NOTICE level, with the message prefixed by a fixed failure tag.
     */
    fun logBrandMarkupFailure(message: String) {
        Logger2.log(
            LogCategory.REMOTE_LOGGING, TAG, "VisxMessageBelowFailed : $message",
            LogLevel.NOTICE, "displayAdvertisingLabel", visxAdSDKManager
        )
    }

    fun logAdvertisingLabelFailure(message: String) {
        Logger2.log(
            LogCategory.REMOTE_LOGGING, TAG, "VisxMessageAboveFailed : $message",
            LogLevel.NOTICE, "displayBrandingMarkup", visxAdSDKManager
        )
    }

    private companion object{
        private val TAG = VisxContainerWrapperView::class.java.simpleName

        /**
         * The data is already base64, which the third argument declares, so WebView decodes it
         * before rendering it as HTML.
         */
        private fun loadAdvertisingLabelHtml(webView: WebView, data: String) {
            webView.loadData(data, "text/html", "base64")
        }

        private fun loadBrandMarkupHtml(webView: WebView, data: String) {
            webView.loadData(data, "text/html", "base64")
        }
    }

    private fun setBackgroundTransparent(webView: WebView?) {
        webView?.setBackgroundColor(Color.TRANSPARENT)
    }
}
