package web

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Keeps http(s) pages of the landing page in its WebView; other schemes go to the app that handles them. */
class LandingPageWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        // Returning false keeps http and https pages loading in this WebView.
        if (uri.scheme == "http" || uri.scheme == "https") return false
        try {
            // NEW_TASK because the WebView's context need not be an Activity.
            view.context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            // No app takes the scheme, so the WebView tries to load it itself.
            return false
        }
        return true
    }
}
