package com.zendelia.visx.sdk.adview.webview

import ad.controller.AdController
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.webkit.WebView
import app.quanorel.bridge.JavaScriptBridge
import app.viewability.ViewabilityWatcher
import mraid.model.AdState
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The WebView that shows a creative. The bridge is registered under [BRIDGE_NAME], the name that
 * assets/visx/mraid.js calls; the functions below call the `mraid._…` functions of that script.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class VisxAdView(context: Context, bridge: JavaScriptBridge, private val controller: AdController) : WebView(context) {

    internal var viewabilityWatcher: ViewabilityWatcher? = null
    var exposureChange: Double = 0.0
    var focusedElementType = ""
        private set

    var state: AdState.LoadStatus = AdState.LoadStatus.LOADING
        set(value) {
            field = value
            // The name is lowercased and quoted, so EXPANDED sends "expanded"; every assignment
            // injects, even of an unchanged value.
            injectJavascript("mraid._setState(${JSONObject.quote(value.name.lowercase())});")
        }

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        setBackgroundColor(Color.TRANSPARENT)
        // Registered in init, before any page loads, so the script finds the bridge from the
        // start.
        addJavascriptInterface(bridge, BRIDGE_NAME)
    }

    /** Bridge calls arrive on the JavaBridge thread, so the script always runs through the UI thread. */
    fun injectJavascript(js: String) {
        post { evaluateJavascript(js, null) }
    }

    fun fireEvent(name: String) = injectJavascript("mraid._fireEvent(${JSONObject.quote(name)});")

    fun reportError(message: String?, action: String) =
        injectJavascript("mraid._fireEvent('error', ${JSONObject.quote(message ?: "")}, ${JSONObject.quote(action)});")

    fun reportWarning(message: String, action: String) =
        injectJavascript("mraid._fireEvent('warning', ${JSONObject.quote(message)}, ${JSONObject.quote(action)});")

    /**
     * Only builds the script; the caller decides when to run it.
     */
    fun getEffectScript(effect: String): String = "mraid._setEffect(${JSONObject.quote(effect)});"

    /**
     * The Boolean prints as true or false, a valid script literal.
     */
    fun setViewable(viewable: Boolean) = injectJavascript("mraid._setViewable($viewable);")

    /** Sends the exposed percentage of the ad to the creative. */
    fun setExposure(percentage: Double) = injectJavascript("mraid._setExposure($percentage);")

    fun setFocusedElementType(type: String) {
        focusedElementType = type
    }

    fun prepareExpand() {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The check keeps a repeated attach from starting a second watcher.
        if (viewabilityWatcher == null) {
            // The watcher holds the controller only through a weak reference.
            viewabilityWatcher = ViewabilityWatcher(this, false, WeakReference(controller)).also { it.start() }
        }
    }

    override fun onDetachedFromWindow() {
        // Stopped and cleared on detach, so the next attach starts a fresh watcher.
        viewabilityWatcher?.interrupt()
        viewabilityWatcher = null
        super.onDetachedFromWindow()
    }

    companion object {
        const val BRIDGE_NAME = "JavaScriptBridge"
    }
}
