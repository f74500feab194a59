/*
 * onPageFinished sets c.status and the state of c.adView to DEFAULT, logs, and calls the action
 * tracker, and the finished flag limits this to one run per client instance. Requests take two
 * paths: resource loads are checked for mraid.js, and navigations are checked for web links.
 */
package adview.webclient

import ad.controller.AdController
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import mraid.handler.OpenInBrowserHandler
import mraid.model.AdState
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2

/**
 * WebView client of one creative: serves mraid.js from the assets, sends plain links to the
 * click-through, and reports the end of loading once.
 */
class VisxWebViewClient(private val c: AdController) : WebViewClient() {

    private var finished = false

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        // A finish for about:blank leaves the flag unset, so the next real page still reports.
        if (finished || url == "about:blank") return
        finished = true
        c.status = AdState.LoadStatus.DEFAULT
        c.adView?.state = AdState.LoadStatus.DEFAULT
        Logger2.log(LogCategory.CONSOLE_REMOTE_LOGGING, TAG, "WebViewDidFinishLoading", LogLevel.DEBUG, "onPageFinished", c)
        c.actionTrackerImpl.onAdLoadingFinished(c, "AdLoadingFinished")
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // This matches by suffix only. A path ending in mraid.js on any server gets the bundled
        // file, but one followed by a query such as ?v=2 does not.
        if (request.url.toString().endsWith("mraid.js")) {
            return WebResourceResponse("text/javascript", "UTF-8", view.context.assets.open(MRAID_ASSET))
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        // Web links go to OpenInBrowserHandler, and returning true stops the WebView from loading
        // them. Other schemes return false and load in the WebView.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            OpenInBrowserHandler.onClick(c, null, url, false)
            return true
        }
        return false
    }

    companion object {
        const val TAG = "VisxWebViewClient"
        const val MRAID_ASSET = "visx/mraid.js"
    }
}
