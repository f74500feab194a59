/*
 * Writes each WebView chrome callback to Logger2, prefixed with this class's simple name, and then
 * passes it to WebChromeClient's default handling. Two overrides skip the default: the video
 * poster is built here and console messages are only logged. The constructor's controller argument
 * plays no part in any callback.
 */
package adview.webclient

import ad.controller.AdController
import android.graphics.Bitmap
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import visx.sdk.Logger2

/**
 * Chrome client that logs WebView callbacks before handing them to the default implementation.
 */
class LoggingChromeClient(visxAdManager: AdController) : WebChromeClient() {
  
    companion object {
        /**
         * JvmField exposes the tag to Java as a plain static field, and it resolves to
         * "LoggingChromeClient".
         */
        @JvmField
        val logTag: String = LoggingChromeClient::class.java.simpleName
    }
    
    override fun onCloseWindow(window: WebView) {
        Logger2.log("$logTag onCloseWindow(): WebView ${window.title}")
        super.onCloseWindow(window)
    }
    
    /**
     * The inherited method returns false, so the WebView opens no new window for the page.
     */
    override fun onCreateWindow(view: WebView, dialog: Boolean, userGesture: Boolean, resultMsg: Message): Boolean {
        Logger2.log("$logTag onCreateWindow(): isDialog: $dialog isUserGesture: $userGesture Message: $resultMsg")
        return super.onCreateWindow(view, dialog, userGesture, resultMsg)
    }
    
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        Logger2.log("$logTag onJsAlert(): Url: $url message: $message JsResult: $result")
        return super.onJsAlert(view, url, message, result)
    }
    
    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        Logger2.log("$logTag onJsConfirm(): Url $url Message $message JSResult: $result")
        return super.onJsConfirm(view, url, message, result)
    }
    
    /**
     * Only the URL is logged, not newProgress, so each progress step writes an identical line.
     */
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        Logger2.log("$logTag onProgressChanged(): WebView ${view.url}")
        super.onProgressChanged(view, newProgress)
    }
    
    override fun onRequestFocus(view: WebView) {
        Logger2.log("$logTag onRequestFocus(): WebView ${view.originalUrl}")
        super.onRequestFocus(view)
    }
    
    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        Logger2.log("$logTag onShowCustomView()")
        super.onShowCustomView(view, callback)
    }
    
    /**
     * Each call creates a new 10x10 ARGB_8888 bitmap, whose pixels start fully transparent.
     */
    override fun getDefaultVideoPoster(): Bitmap {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }
    
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Logger2.log("$logTag onConsoleMessage(): ${consoleMessage.message()}")
        // Returning true marks the message as handled, so the WebView does not also log it itself.
        return true
    }
}
