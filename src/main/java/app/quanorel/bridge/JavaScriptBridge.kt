/*
 * Exposes methods to the ad creative's JavaScript through the WebView bridge. Each
 * @JavascriptInterface method first checks isActive and the controller fields it needs, and logs
 * and returns early when they are missing. Otherwise it forwards to the handlers for expand,
 * resize, close, unload, browser, calendar, video and picture actions, or writes values back into
 * the controller. Getters return JSON-like strings built by concatenation, with sizes converted
 * from pixels to dp, and an empty string when the bridge is inactive. State carries over between
 * calls: setResizeProperties must run before resize, setExpandProperties feeds the close-button
 * setting, setExitApplicationAlertData feeds openInBrowser, and getMaxSize stores the limits that
 * visxSetPlacementDimension checks against. initialize resets per-creative state, while deactivate
 * turns all later calls into logged or silent early returns.
 */
package app.quanorel.bridge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import ad.banner.AdBanner
import calendar.CalendarHandler
import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal
import ad.controller.AdController
import visx.understitial.CompanionHandler
import visx.understitial.ExposureTask
import visx.understitial.InlineToStickyHandler
import visx.understitial.ManualUnderstitialHandler
import visx.understitial.ReactiveScrollingHandler
import visx.understitial.ScrollListener
import mraid.handler.ExpandHandler
import mraid.handler.OpenInBrowserHandler
import mraid.handler.PlayVideoHandler
import mraid.handler.ResizeHandler
import mraid.handler.UnloadHandler
import app.util.LocationCache
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2
import app.audio.VolumeHandler
import mraid.model.AdCorner
import mraid.model.AdPosition
import mraid.model.AdState
import mraid.model.ExitAlertData
import orientation.AnimationState
import orientation.OrientationHandler
import picture.StorePictureTask
import storage.PictureStorageHelper
import visx.layout.AdViewUtils
import visx.layout.AdLayoutUpdater
import visx.layout.ScreenUtil
import java.util.Timer

/**
 * Every method reads the controller passed in here; the bridge itself holds only what must survive
 * between script calls, kept in the fields below.
 */
class JavaScriptBridge(private val adManager: AdController) : MraidBridge {

    /**
     * Created lazily by setResizeProperties and reused by resize and close; initialize drops it,
     * so each creative must set resize properties again before resizing.
     */
    private var resizeHandler: ResizeHandler? = null
    /**
     * Mirrors useCustomClose from the last valid setExpandProperties; setCloseButtonPosition
     * enables the native close button only while this is false.
     */
    private var customCloseEnabled = false
    /**
     * Viewport size written by visxSetPlacementDimension from its x and y arguments.
     */
    var viewportWidth = 0
    var viewportHeight = 0
    /**
     * Stored in dp by getMaxSize; until that runs both stay 0, so visxSetPlacementDimension sees
     * any positive size as above the limit.
     */
    var maxWidth = 0
        private set
    var maxHeight = 0
        private set
    /**
     * Set or cleared by setExitApplicationAlertData and handed to OpenInBrowserHandler on every
     * openInBrowser call.
     */
    private var exitAlertData: ExitAlertData? = null
    /**
     * Filled by setLandingPageURLs; stays null until a non-empty string arrives, and keeps its
     * last value when an empty one does.
     */
    var landingPageUrls: List<String>? = null
        private set
    /**
     * Read only in visxRefreshPlacement, which clears its sticky effect when the current effect is
     * sticky.
     */
    var inlineToSticky: InlineToStickyHandler? = null
    var isPlacementEffectSet = false
    /**
     * Created on the first visxShowBrandedTakeoverSticky call and kept for later show, hide and
     * refresh calls.
     */
    private var brandedTakeoverSticky: CompanionHandler? = null
    /**
     * Starts true; only deactivate changes it, and nothing in this class sets it back, so a
     * deactivated bridge stays inactive.
     */
    var isActive = true
        private set
    var timerTask: java.util.TimerTask? = null

    /** Called once per creative, before it loads. */
    fun initialize() {
        // Dropping the resize handler forces the next creative to call setResizeProperties before
        // resize; maxWidth, maxHeight, landing pages and the branded sticky are not reset here.
        customCloseEnabled = false
        clearExitAlertData()
        resizeHandler = null
    }

    fun clearExitAlertData() {
        exitAlertData = null
    }

    fun deactivate() {
        isActive = false
    }

    /**
     * JavaScript-interface calls arrive off the main thread, so the collapse runs on the UI
     * thread: the container goes back to wrap-content, the ad view to 0 by 0, and the interstitial
     * is closed. The visxClosePlacement event is fired whether or not that step ran, but only when
     * canRenderBanner is true.
     */
    private fun closeAdPlacement(manager: AdController) {
        if (manager.adView != null && manager.adContainer != null) {
            manager.runOnUiThread {
                AdViewUtils.setViewSize(manager.adContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                AdViewUtils.setViewSize(manager.adView, 0, 0)
                manager.closeInterstitial()
            }
        }
        if (manager.canRenderBanner()) {
            manager.adView?.fireEvent("visxClosePlacement")
        }
    }

    /**
     * Sends a remote-logging entry at DEBUG level under this class's tag; used by the video
     * callbacks.
     */
    private fun logEvent(eventName: String, method: String) {
        Logger2.log(LogCategory.REMOTE_LOGGING, TAG, eventName, LogLevel.DEBUG, method, adManager)
    }

    /**
     * Ends the current state: a hidden ad gets an error reported back, an expanded or resized ad
     * is collapsed by its handler, and a default ad has its first video paused and is unloaded.
     * Refresh is cancelled in every case that passes the first check, including the hidden one.
     */
    @JavascriptInterface
    override fun close() {
        if (!isActive || adManager.adView == null || adManager.wrapperView == null) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.close() are not valid")
            return
        }
        // Copied into a local so the null-safe call in the RESIZED branch works on one stable
        // value.
        val resizeHandler = resizeHandler
        if (adManager.status == AdState.LoadStatus.HIDDEN) {
            adManager.adView?.reportError("Ad already closed", "mraid.close()")
        } else {
            // Interstitial trackers are told before the state-specific close runs, so they fire
            // even when the RESIZED branch finds no handler.
            if (adManager.interstitial) {
                adManager.actionTracker.onInterstitialWillBeClosed()
                adManager.actionTrackerImpl.onInterstitialWillBeClosed()
                adManager.actionTrackerImpl.onAdClosed()
            }
            when (adManager.status) {
                AdState.LoadStatus.EXPANDED -> ExpandHandler.closeExpanded(adManager, adManager.adView)
                AdState.LoadStatus.RESIZED -> resizeHandler?.closeResize()
                    ?: Logger2.log("ResizeHandler is null")
                AdState.LoadStatus.DEFAULT -> {
                    // If the first video element is paused it is played first; in every case the
                    // script ends with a pause call. Only the first match of querySelector is
                    // touched.
                    adManager.adView?.injectJavascript("var vid = document.querySelector('video');if(vid) {if(vid.paused) {vid.play();} vid.pause();}")
                    UnloadHandler.closeAd(adManager)
                }
                else -> {}
            }
        }
        adManager.cancelRefresh()
    }

    /**
     * Each null argument becomes an empty string before CalendarHandler is built; the created
     * instance is not stored by the bridge.
     */
    @JavascriptInterface
    override fun createCalendarEvent(
        eventId: String?,
        description: String?,
        location: String?,
        summary: String?,
        start: String?,
        end: String?,
        status: String?,
        transparency: String?,
        recurrence: String?,
        reminder: String?
    ) {
        if (!isActive || adManager.adView == null) {
            Logger2.log(
                LogCategory.REMOTE_LOGGING,
                TAG,
                "MraidCreateCalenderFailed" + " : " + "JavaScriptBridge is not active OR some or all properties for mraid.createCalendarEvent() are not valid",
                LogLevel.INFO,
                "createCalendarEvent",
                adManager
            )
            return
        }
        CalendarHandler(
            adManager,
            eventId ?: "",
            description ?: "",
            location ?: "",
            summary ?: "",
            start ?: "",
            end ?: "",
            status ?: "",
            transparency ?: "",
            recurrence ?: "",
            reminder ?: ""
        )
    }

    @JavascriptInterface
    override fun expand() {
        if (!isActive) {
            Logger2.log(
                LogCategory.REMOTE_LOGGING,
                TAG,
                "MraidExpandFailed" + " Error: JavaScriptBridge is not active",
                LogLevel.NOTICE,
                "expand",
                adManager
            )
            return
        }

        val mraidView = adManager.adView
        val resizeHandler = resizeHandler
        val state = adManager.status

        // Expand is only allowed for an inline ad that is not an interstitial, not universal
        // (canRenderBanner) and not sticky. The ad must also not already be expanded
        // or hidden.
        val isValid = (!adManager.interstitial && !adManager.canRenderBanner() && !adManager.isSticky
                && state != AdState.LoadStatus.EXPANDED && state != AdState.LoadStatus.HIDDEN)

        // Branch order decides which error is reported when several apply; a universal
        // interstitial, for example, is reported as universal. Only the three rejected types call
        // rejectExpand, while an already expanded or hidden ad is only logged.
        when {
            isValid -> {
                adManager.cancelRefresh()
                // expandFromResize receives the resize handler, which is null when
                // setResizeProperties was never called for this creative.
                ExpandHandler.expandFromResize(adManager, mraidView, resizeHandler)
            }
            adManager.canRenderBanner() -> {
                ExpandHandler.logError("Cannot expand due to Ad is universal", adManager)
                ExpandHandler.rejectExpand(adManager, "Universal Creative")
            }
            adManager.interstitial -> {
                ExpandHandler.logError("Cannot expand due to Ad is interstitial", adManager)
                ExpandHandler.rejectExpand(adManager, "Interstitial Creative")
            }
            adManager.isSticky -> {
                ExpandHandler.logError("Cannot expand due to Ad is sticky", adManager)
                ExpandHandler.rejectExpand(adManager, "Sticky creative")
            }
            else -> {
                ExpandHandler.logError("Cannot expand due to: Ad is already expanded or ad is closed", adManager)
            }
        }
    }

    /**
     * Echoes the caller's own string back unchanged while active; nothing is measured here.
     */
    @JavascriptInterface
    override fun getAbsoluteScreenSize(absoluteScreenSize: String?): String? {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.getAbsoluteScreenSize() are not valid")
            return ""
        }
        return absoluteScreenSize
    }

    /**
     * Returns an empty string when the bridge is inactive or the controller has no context.
     */
    @JavascriptInterface
    fun getCurrentAppOrientation(): String {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active OR visxAdManager for mraid.getCurrentAppOrientation() is null")
            return ""
        }
        val context = adManager.context
        if (context == null) {
            Logger2.logInfo("OrientationHandler", "Context for OrientationHandler.getOrientation() is null")
            return ""
        }
        // For example {"orientation":"portrait", "locked": false}. Lock is always reported as false.
        return "{\"orientation\":\"" + OrientationHandler.getOrientation(context) + "\", \"locked\": false}"
    }

    /**
     * Reports the ad's position relative to the anchor view, in dp. An ad at screen y 900 px under
     * an anchor whose top is 200 px gives 700 px before pxToDp. Width and height come from the
     * container, with 0 used if it is gone by then.
     */
    @JavascriptInterface
    override fun getCurrentPosition(): String {
        if (!isActive || adManager.adView == null || adManager.context == null || adManager.adContainer == null) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.getCurrentPosition() are not valid")
            return ""
        }
        val anchor = ScreenUtil.getViewRect(adManager.context!!, adManager.anchorView)
        val location = IntArray(2)
        adManager.adView?.getLocationOnScreen(location)
        // Each position query also sets the viewability tracker's value to -1.0 when the watcher
        // and tracker exist.
        adManager.adView?.viewabilityWatcher?.viewabilityTracker?.viewability = -1.0
        val height = ScreenUtil.pxToDp(adManager.adContainer?.height ?: 0, adManager.context!!)
        val width = ScreenUtil.pxToDp(adManager.adContainer?.width ?: 0, adManager.context!!)
        val x = ScreenUtil.pxToDp(location[0] - anchor.left, adManager.context!!)
        val y = ScreenUtil.pxToDp(location[1] - anchor.top, adManager.context!!)

        return "{ \"x\" : $x , \"y\" : $y , \"width\" : $width" + " , \"height\" : $height }"
    }

    /**
     * Builds a JSON object from LocationCache only when permission is granted and neither
     * coordinate equals -999.9; otherwise it returns the string -1, and an inactive bridge returns
     * an empty string. ipservice is always written as -1.
     */
    @JavascriptInterface
    fun getLocation(): String {
        val locationJson: String = if (isActive) {
            if (LocationCache.permissionGranted && LocationCache.latitude != -999.9 && LocationCache.longitude != -999.9) {
                "{\"lat\":" + LocationCache.latitude + ", \"lon\": " + LocationCache.longitude +
                        ", \"type\": \"" + LocationCache.provider + "\"" +
                        ", \"accuracy\": " + LocationCache.accuracy +
                        ", \"lastfix\": " + LocationCache.ageSeconds +
                        ", \"ipservice\": -1}"
            } else {
                "-1"
            }
        } else {
            Logger2.log("JavaScriptBridge is not active for mraid.getLocation()")
            ""
        }
        return locationJson
    }

    /**
     * Picks a pixel size by ad type, converts it to dp and stores it in maxWidth and maxHeight
     * before returning both as JSON.
     */
    @JavascriptInterface
    override fun getMaxSize(): String {
        if (!isActive || adManager.context == null) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.getMaxSize() are not valid")
            return ""
        }
        var size: Size? = null

        when {
            // An interstitial may use the whole root view rect.
            adManager.interstitial -> {
                val r = ScreenUtil.getRootViewRect(adManager.context!!)
                size = Size(r.width(), r.height())
            }
            // A universal ad gets the width of its view's parent and the on-screen height of the
            // anchor, or of the container when there is no anchor, minus both offsets. An anchor
            // 1800 px tall with offsets 100 and 50 gives 1650 px.
            adManager.canRenderBanner() -> {
                val anchor = adManager.anchorView ?: adManager.adContainer
                val dimens = anchor?.let { ScreenUtil.getRectOnScreen(it).height() }!!
                size = Size((adManager.getView().parent as View).width, dimens - adManager.offsets[0] - adManager.offsets[1])
            }
            else -> {
                val height = (adManager.adHeight * adManager.density).toInt()
                val width = (adManager.adWidth * adManager.density).toInt()
                size = Size(width, height)
            }
        }
        maxWidth = ScreenUtil.pxToDp(size.width, adManager.context!!)
        // A maxHeightOverride of -1 means no override; any other value becomes maxHeight as it is,
        // without pixel conversion, while the width is always measured.
        var height = adManager.maxHeightOverride
        if (height == -1) {
            height = ScreenUtil.pxToDp(size.height, adManager.context!!)
        }
        maxHeight = height
        return "{\"width\":" + maxWidth + ", \"height\": " + maxHeight + "}"
    }

    /**
     * Returns the display's real size, which includes system bars, converted to dp. If getDisplay
     * yields null the point stays at 0 by 0, so the result is width 0 and height 0.
     */
    @SuppressLint("NewApi")
    @JavascriptInterface
    override fun getScreenSize(): String {
        // A null or non-Activity context is not valid here.
        if (!isActive || adManager.context as? Activity == null || adManager.context == null) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.getScreenSize() are not valid")
            return ""
        }
        val display = ScreenUtil.getDisplay(adManager.context as Activity)
        val screenSize = Point()
        display?.getRealSize(screenSize)
        screenSize.x = ScreenUtil.pxToDp(screenSize.x, adManager.context!!)
        screenSize.y = ScreenUtil.pxToDp(screenSize.y, adManager.context!!)
        return "{\"width\":" + screenSize.x + ", \"height\": " + screenSize.y + "}"
    }

    /**
     * Reads the device volume and pushes it into the creative by calling mraid.audioVolumeChange
     * in the page, with the value written into the script text.
     */
    @JavascriptInterface
    fun initAudioVolumeChange() {
        val adView = adManager.adView
        if (!isActive || adView == null) {
            Logger2.log("JavaScriptBridge is not active for mraid.initAudioVolumeChangeEvent()")
        } else {
            val volume = VolumeHandler.getDeviceVolume(adView.context, adManager)
            adView.injectJavascript("mraid.audioVolumeChange($volume);")
        }
    }

    /**
     * Writes the creative's message to the info log under this class's tag, with the fixed prefix
     * shown.
     */
    @JavascriptInterface
    fun logMessage(message: String) {
        if (isActive) {
            Logger2.logInfo(TAG, "HAGANQ = $message")
        } else {
            Logger2.logInfo(TAG, "JavaScriptBridge is not active for mraid.logMessage()")
        }
    }

    /**
     * Forwards to openInBrowser while active, so that method's own validation applies.
     */
    @JavascriptInterface
    fun open(url: String?) {
        if (isActive) {
            openInBrowser(url)
        } else {
            Logger2.log(
                LogCategory.CONSOLE_REMOTE_LOGGING,
                TAG,
                "MraidOpenFailed" + "  Additional info:  JavaScriptBridge is not active",
                LogLevel.DEBUG,
                "open()",
                adManager
            )
        }
    }

    /**
     * Opens the URL in the in-app landing page activity. Click trackers fire and an interstitial
     * is closed before the URL is checked, so a URL that is neither https nor scheme-relative
     * still counts as a click and still closes the interstitial.
     */
    @JavascriptInterface
    override fun openInAppView(url: String?) {
        // Open landing page in App View
        var url = url
        if (!isActive || adManager.actionTracker == null || adManager.context == null || TextUtils.isEmpty(
                url
            )
        ) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.openInAppView() are not valid")
            return
        }
        url = url ?: ""

        adManager.actionTracker.onAdClicked()
        adManager.actionTrackerImpl.onAdClicked()

        if (adManager.interstitial) {
            adManager.actionTracker.onInterstitialWillBeClosed()
            adManager.actionTrackerImpl.onInterstitialWillBeClosed()
            closeAdPlacement(adManager)
        }

        if (!url.startsWith("https://") && !url.startsWith("//")) {
            Logger2.log("Provided url does not start with https:// or // -> " + url)
            return
        }
        if (url.startsWith("//")) {
            // A scheme-relative URL that starts with // gets https: put in front of it.
            url = "https:$url"
        }
        val context = adManager.context!!
        try {
            val intent = Intent(context, VisxLandingPageModal::class.java)
            intent.putExtra("url_key", url)
            // NEW_TASK is needed because the controller's context may not be an Activity, and
            // starting an activity from a non-Activity context requires this flag.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            // On failure the landing-page trackers are skipped and the wrapper keeps its size.
            Log.d("VISX_SDK --->", "VisxLandingPageModal start failed. ", e)
            return
        }
        // Only after a successful start is the landing page reported and the wrapper collapsed to
        // 0 by 0; the collapse needs an Activity context for the UI thread and is skipped
        // otherwise.
        adManager.actionTracker.onLandingPageOpened(false)
        adManager.actionTrackerImpl.onLandingPageOpened(false)
        (adManager.context as? Activity)?.runOnUiThread {
            AdViewUtils.setViewSize(adManager.wrapperView, 0, 0)
        }
    }

    /**
     * Hands the click to OpenInBrowserHandler with the exit alert from
     * setExitApplicationAlertData, which is null when none was set or the last one failed
     * validation.
     */
    @JavascriptInterface
    override fun openInBrowser(url: String?) {
        if (!isActive || adManager.actionTracker == null || TextUtils.isEmpty(url)) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.openInBrowser() are not valid")
            return
        }
        OpenInBrowserHandler.onClick(adManager, exitAlertData, url ?: "", true)
    }

    /**
     * Forwards the URL, possibly null, to PlayVideoHandler without checking it.
     */
    @JavascriptInterface
    override fun playVideo(videoUrl: String?) {
        if (!isActive) {
            Logger2.log(
                LogCategory.REMOTE_LOGGING,
                TAG,
                "MraidPlayVideoFailed" + " : JavaScriptBridge is not active OR visxAdManager for mraid.playVideo() is null",
                LogLevel.INFO,
                "createCalendarEvent",
                adManager
            )
            return
        }
        PlayVideoHandler.playVideo(adManager, videoUrl)
    }

    /**
     * Rejected for interstitial, universal and sticky ads, with an error reported to the creative;
     * otherwise it needs the handler that setResizeProperties creates, and without one it only
     * logs.
     */
    @JavascriptInterface
    override fun resize() {
        if (!isActive || adManager.interstitial || adManager.canRenderBanner() || adManager.isSticky) {
            Logger2.log(
                LogCategory.REMOTE_LOGGING,
                TAG,
                "MraidResizeFailed" + " Error: Resize is not possible, Ad is Interstitial, Universal or Sticky",
                LogLevel.NOTICE,
                "resize",
                adManager
            )
            adManager.adView?.reportError("Resize is not possible, Ad is Interstitial, Universal or Sticky", "mraid.resize()")
            return
        }
        if (resizeHandler == null) {
            Logger2.log(
                LogCategory.REMOTE_LOGGING,
                TAG,
                "MraidResizeFailed" + " Error: ResizeHandler not initialized. First use mraid.setResizeProperties, then call mraid.resize()",
                LogLevel.NOTICE,
                "resize",
                adManager
            )
        } else {
            resizeHandler?.resize()
        }
    }

    /**
     * Accepts only the exact lowercase strings top and bottom.
     */
    @JavascriptInterface
    fun setAdPosition(position: String?) {
        if (!isActive) {
            Logger2.logInfo(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.setAdPosition() are not valid")
            return
        }
        // An unknown position, including null, is ignored.
        adManager.position = when (position) {
            "top" -> AdPosition.TOP
            "bottom" -> AdPosition.BOTTOM
            else -> return
        }
    }

    /**
     * Needs an Activity context for runOnUiThread. The corner is parsed by AdCorner.fromString,
     * and the native close button stays enabled only while the creative has not asked for a custom
     * close through setExpandProperties.
     */
    @JavascriptInterface
    override fun setCloseButtonPosition(position: String?) {
        if (!isActive || adManager.context as? Activity == null) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.setCloseButtonPosition() are not valid")
            return
        }
        (adManager.context as Activity).runOnUiThread {
            AdBanner.setCorner(AdCorner.fromString(position), adManager)
            AdBanner.setCloseEnabled(!customCloseEnabled, adManager)
        }
    }

    @JavascriptInterface
    override fun setExitApplicationAlertData(
        validationRegex: String?,
        title: String?,
        text: String?,
        positiveButton: String?,
        negativeButton: String?
    ) {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active OR visxAdManager for mraid.setExitApplicationAlertData() is not valid")
            return
        }
        // The alert data is stored only when validationRegex passes AdState.isTrue. Otherwise any
        // earlier alert data is cleared.
        exitAlertData = if (AdState.isTrue(validationRegex)) {
            // ExitAlertData takes the negative button text before the positive one; each null text
            // becomes an empty string.
            ExitAlertData(title ?: "", text ?: "", negativeButton ?: "", positiveButton ?: "")
        } else {
            null
        }
    }

    /**
     * The return inside each catch leaves the whole method, so a non-numeric width or height keeps
     * the earlier expandProperties and customCloseEnabled. For example, width 320 with height abc
     * stores nothing.
     */
    @JavascriptInterface
    override fun setExpandProperties(width: String?, height: String?, customClose: String?) {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.setExpandProperties() are not valid")
            return
        }

        // A null width or height becomes 0. A non-numeric value is logged and leaves the callback
        // unchanged.
        adManager.expandProperties = AdState.ExpandProperties(
            try { Integer.parseInt(width ?: "0") }
            catch (e: NumberFormatException) {
                Logger2.log("The given string does not depict an integer value")
                return
            },
            try { Integer.parseInt(height ?: "0") }
            catch (e: NumberFormatException) {
                Logger2.log("The given string does not depict an integer value")
                return
            },
            AdState.isTrue(customClose ?: "")
        )

        // customCloseEnabled follows the stored properties and falls back to false if they are
        // null.
        customCloseEnabled = adManager.expandProperties?.useCustomClose ?: false

        // A missing or empty customClose still stores the properties, with useCustomClose taken
        // from isTrue on an empty string, and is also logged remotely.
        if (TextUtils.isEmpty(customClose)) {
            Logger2.log(LogCategory.REMOTE_LOGGING, TAG, "MraidCustomCloseFailed", LogLevel.DEBUG, "setExpandProperties", adManager)
        }
    }

    /**
     * Kotlin's split with a String delimiter is literal, so a|b gives two entries and a||b gives
     * three with an empty middle one. An empty input keeps the earlier list.
     */
    @JavascriptInterface
    fun setLandingPageURLs(urls: String) {
        if (!isActive || TextUtils.isEmpty(urls)) return
        landingPageUrls = urls.split("|")
    }

    /**
     * parseBoolean returns true only for true in any letter case, so null or 1 both unlock. The
     * orientation is stored on the controller's animation state and applied at once only if it
     * reports isReady; otherwise it is only stored.
     */
    @JavascriptInterface
    override fun setOrientationProperties(status: String?, orientation: String?) {
        if (!isActive || adManager.animationState == null) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.setOrientationProperties() are not valid")
            return
        }

        val locked = java.lang.Boolean.parseBoolean(status)

        val animationState: AnimationState? = adManager.animationState
        if (animationState != null) {

            animationState.locked = locked
            animationState.orientation = orientation
            if (animationState.isReady) animationState.applyOrientation()
        }
    }

    /**
     * Nulls become 0 for numbers and empty for the rest before validation. Each number must fully
     * match an optional minus sign followed by digits: -20 and 0 pass, while 12.5 and an empty
     * string fail, and any failure drops the whole call.
     */
    @JavascriptInterface
    override fun setResizeProperties(
        width: String?,
        height: String?,
        customClosePosition: String?,
        offsetX: String?,
        offsetY: String?,
        allowOffscreen: String?
    ) {
        val width = width ?: "0"
        val height = height ?: "0"
        val customClosePosition = customClosePosition ?: ""
        val offsetX = offsetX ?: "0"
        val offsetY = offsetY ?: "0"
        val allowOffscreen = allowOffscreen ?: ""

        if (!isActive ||
            TextUtils.isEmpty(width) || !width.matches(Regex("-?[0-9]\\d*|0")) ||
            TextUtils.isEmpty(height) || !height.matches(Regex("-?[0-9]\\d*|0")) ||
            TextUtils.isEmpty(offsetX) || !offsetX.matches(Regex("-?[0-9]\\d*|0")) ||
            TextUtils.isEmpty(offsetY) || !offsetY.matches(Regex("-?[0-9]\\d*|0"))
        ) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.setResizeProperties() are not valid")
            return
        }

        // allowOffscreen counts only for exactly true or 1, and the corner comes from
        // AdCorner.fromString on the raw position text.
        val resizeProperties = AdState.ResizeProperties(
            Integer.parseInt(width),
            Integer.parseInt(height),
            AdCorner.fromString(customClosePosition),
            Integer.parseInt(offsetX),
            Integer.parseInt(offsetY),
            allowOffscreen == "true" || allowOffscreen == "1"
        )
        // The first call creates the handler; later calls only replace its properties, so a
        // handler that already resized the ad is kept.
        var handler = resizeHandler
        if (handler == null) {
            handler = ResizeHandler(adManager, resizeProperties)
            resizeHandler = handler
        } else {
            handler.properties = resizeProperties
        }
    }

    /**
     * Delegates to the four-argument form with no extension or extra info.
     */
    @JavascriptInterface
    override fun storePicture(url: String?) {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active for mraid.storePicture()")
            return
        }
        storePicture(url, null, null, null)
    }

    /**
     * Unloads through UnloadHandler whatever the current state is, unlike close, which checks the
     * state first.
     */
    @JavascriptInterface
    fun unload() {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active OR visxAdManager for mraid.unload() is null")
            return
        }

        UnloadHandler.closeAd(adManager)
    }

    /**
     * Leaves customCloseEnabled unchanged; it only warns the creative that the call is
     * unsupported.
     */
    @JavascriptInterface
    override fun useCustomClose() {
        if (!isActive) return
        adManager.adView?.reportWarning("useCustomClose() is not supported by VIS.X SDK", "useCustomClose")
    }

    /**
     * Same as unload; the active check repeats the one inside unload.
     */
    @JavascriptInterface
    fun visxClearPlacement() {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active OR visxAdManager for mraid.visxClearPlacement() is null")
        } else {
            unload()
        }
    }

    /**
     * Same as close, including close's own checks and state handling.
     */
    @JavascriptInterface
    fun visxClosePlacement() {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active OR visxAdManager for mraid.visxClosePlacement() is null")
        } else {
            close()
        }
    }

    /**
     * Starts scroll reporting to the creative according to the anchor's type. Scroll views are
     * handed to ReactiveScrollingHandler, a RecyclerView is measured and given a listener here,
     * and any other anchor only logs a failure.
     */
    @JavascriptInterface
    fun visxEnableOnScrollEvent() {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.visxEnableOnScrollEvent() are not valid")
            return
        }

        if (adManager.anchorView == null || adManager.adView == null || adManager.context == null
        ) {
            ReactiveScrollingHandler.logScrollFailure(
                "AnchorView and/or VisxAdView and/or Context is NULL",
                "init", adManager
            )
            return
        }

        val display = (adManager.context as? Activity)?.let { ScreenUtil.getDisplay(it) }
        val screenSize = Point()
        display?.getRealSize(screenSize)

        val anchorView = adManager.anchorView

        if (anchorView is ScrollView || anchorView is NestedScrollView) {
            val r = ScreenUtil.getRectOnScreen(anchorView!!)
            // The visible height in px comes from the anchor's on-screen rect.
            val viewHeight = r.bottom - r.top
            ReactiveScrollingHandler.initScrollView(adManager, viewHeight)
        } else if (anchorView is RecyclerView) {
            val r = ScreenUtil.getRectOnScreen(anchorView)
            val viewHeight = r.bottom - r.top

            if (adManager.anchorView == null
                || adManager.adView == null || adManager.context == null
            ) {
                ReactiveScrollingHandler.logScrollFailure(
                    "AnchorView and/or VisxAdView and/or Context is NULL",
                    "initRecyclerView", adManager
                )
                return
            }
            // The scroll range is the content height minus the visible height; content of 5000 px
            // in a 1800 px view gives 3200 px. The same dp value is sent as both the top and the
            // side range.
            val scrollRange =
                (adManager.anchorView as RecyclerView).computeVerticalScrollRange() - viewHeight
            val scrollRangeFromTop = ScreenUtil.pxToDp(scrollRange, adManager.context!!)
            val scrollRangeFromSide = ScreenUtil.pxToDp(scrollRange, adManager.context!!)
            // A RecyclerView keeps scrollY at 0; its offset is the position, and the listener adds
            // each later scroll to it.
            ReactiveScrollingHandler.accumulatedScroll = (adManager.anchorView as RecyclerView).computeVerticalScrollOffset()
            val scrollPositionFromTop = ScreenUtil.pxToDp(ReactiveScrollingHandler.accumulatedScroll, adManager.context!!)

            // The creative receives the ranges, the current position and the handler's scrollDelta
            // in one call, before the listener is attached.
            adManager.adView?.injectJavascript("mraid.visxOnScroll($scrollRangeFromTop, $scrollRangeFromSide, $scrollPositionFromTop, ${ReactiveScrollingHandler.scrollDelta});")

            // The listener of an earlier call is replaced; destroy removes the last.
            adManager.recyclerScrollEventListener?.let { (adManager.anchorView as RecyclerView).removeOnScrollListener(it) }
            adManager.recyclerScrollEventListener = ScrollListener(adManager, scrollRangeFromTop, scrollRangeFromSide)
            (adManager.anchorView as RecyclerView).addOnScrollListener(
                adManager.recyclerScrollEventListener!!
            )
            Logger2.log(LogCategory.REMOTE_LOGGING, "ReactiveScrollingHandler", "VisxOnScrollEnableSuccess", LogLevel.INFO, "initRecyclerView", adManager)
        } else {
            ReactiveScrollingHandler.logScrollFailure(
                "AnchorView is not instance of ScrollView nor RecyclerView",
                "init", adManager
            )
        }
    }

    /**
     * Does nothing unless the companion feature is available and a sticky from
     * visxShowBrandedTakeoverSticky exists and is visible; null animation names become empty
     * strings.
     */
    @JavascriptInterface
    fun visxHideBrandedTakeoverSticky(entrance: String?, exit: String?) {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active for mraid.visxHideBrandedTakeoverSticky()")
            return
        }

        if (!CompanionHandler.isAvailable(adManager)) return

        if (brandedTakeoverSticky != null && brandedTakeoverSticky!!.visible) {
            brandedTakeoverSticky!!.animateOut(entrance ?: "", exit ?: "")
        }
    }

    /**
     * Only actionTracker is notified here, while most other events notify both trackers.
     */
    @JavascriptInterface
    fun visxOnAdViewable() {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active for mraid.visxOnAdViewable()")
            return
        }
        adManager.actionTracker.onAdViewable()
    }

    /**
     * Restarts the ad loop from a clean banner state. It is refused when loadedFlag is set, and
     * the error text ties that flag to mediation.
     */
    @JavascriptInterface
    fun visxRefreshPlacement() {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active OR visxAdManager for mraid.visxRefreshPlacement() is null")
            return
        }

        if (adManager.loadedFlag) {
            Logger2.log("visxRefreshPlacement not supported in mediation")
            adManager.adView?.reportError("visxRefreshPlacement not supported in mediation", "mraid.visxRefreshPlacement()")
            return
        }

        adManager.cancelRefresh()

        // The sticky effect is cleared only when the handler exists and the current effect reads
        // as sticky.
        if (inlineToSticky != null && adManager.getEffectOrDefault() == "sticky") {
            inlineToSticky?.clearStickyEffect()
        }

        // The size in dp is reset to the base ad size and the effect goes back to banner before
        // the ad loop restarts.
        adManager.adWidthDp = adManager.adWidth
        adManager.adHeightDp = adManager.adHeight
        adManager.actionTracker.onAdSizeChanged(adManager.adWidth, adManager.adHeight)
        adManager.updateEffect("banner")
        adManager.restartAdLoop()

        // The branded sticky, if one exists, is marked visible again so a later show call can run.
        brandedTakeoverSticky?.visible = true
    }

    /**
     * Stores the new size and viewport values, checks them against the last getMaxSize result,
     * updates statistics and layout, and notifies the trackers when isSizeChanged reports a
     * change.
     */
    @JavascriptInterface
    fun visxSetPlacementDimension(width: String?, height: String?, x: String?, y: String?) {
        if (!isActive || adManager.adView == null) {
            Logger2.logInfo(TAG, "JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementDimension() are not valid")
            return
        }

        var width = width ?: "0"
        var height = height ?: "0"
        var x = x ?: "0"
        var y = y ?: "0"

        // Each value must be an optional minus sign followed by digits; otherwise the call is
        // reported as a warning and nothing is stored.
        if (TextUtils.isEmpty(width) || !width.matches(Regex("-?[0-9]\\d*|0")) ||
            TextUtils.isEmpty(height) || !height.matches(Regex("-?[0-9]\\d*|0")) ||
            TextUtils.isEmpty(x) || !x.matches(Regex("-?[0-9]\\d*|0")) ||
            TextUtils.isEmpty(y) || !y.matches(Regex("-?[0-9]\\d*|0"))
        ) {
            Logger2.logWarning("VisxBridgeHandler", "visxSetPlacementDimension Some or all of the parameters have null value")
            adManager.adView?.reportWarning("Some parameter data is null", "visxSetPlacementDimension")
            return
        }

        adManager.adWidthDp = width.toInt()
        adManager.adHeightDp = height.toInt()
        viewportHeight = y.toInt()
        viewportWidth = x.toInt()

        // A violation is logged only when both axes exceed. With maxWidth 320 and maxHeight 500,
        // width 300 and height 600 log nothing, while 400 by 600 is logged. Either way the call
        // continues.
        if ((viewportHeight > maxHeight || height.toInt() > maxHeight)
            && (viewportWidth > maxWidth || width.toInt() > maxWidth)
        ) {
            Logger2.log(
                LogCategory.REMOTE_LOGGING,
                "VisxBridgeHandler",
                "VisxMaxSizeViolation",
                LogLevel.NOTICE,
                "visxSetPlacementDimension",
                adManager
            )
        }

        // Statistics are recorded before the event and the layout update, and isSizeChanged is
        // checked afterwards with the viewport x and y, not the ad width and height.
        AdStatistics.record(isActive, adManager)

        adManager.adView?.fireEvent("visxSetPlacementDimension")

        AdLayoutUpdater.scheduleLayoutUpdate(false, false, adManager)

        // An unchanged size still fires the event and schedules layout; it only reports an error
        // instead of notifying the trackers.
        if (AdStatistics.isSizeChanged(x.toInt(), y.toInt())) {
            adManager.actionTracker.onAdSizeChanged(x.toInt(), y.toInt())
            adManager.actionTrackerImpl.onAdSizeChanged(x.toInt(), y.toInt())
        } else {
            adManager.adView?.reportError("Size values same as previous", "mraid.visxSetPlacementDimension()")
        }

    }

    /**
     * Applies a placement effect and size. The effect script is injected before the numbers are
     * validated, so an invalid size still runs the script but skips the controller updates and the
     * final event.
     */
    @JavascriptInterface
    fun visxSetPlacementEffect(effect: String?, width: String?, height: String?, x: String?, y: String?) {
        if (!isActive || adManager.adView == null) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementEffect() are not valid")
            return
        }

        var effect = effect ?: "0"
        var width = width ?: "0"
        var height = height ?: "0"
        var x = x ?: "0"
        var y = y ?: "0"

        adManager.adView?.injectJavascript(adManager.adView!!.getEffectScript(effect))

        if (TextUtils.isEmpty(width) || !width.matches(Regex("-?[0-9]\\d*|0")) ||
            TextUtils.isEmpty(height) || !height.matches(Regex("-?[0-9]\\d*|0")) ||
            TextUtils.isEmpty(x) || !x.matches(Regex("-?[0-9]\\d*|0")) ||
            TextUtils.isEmpty(y) || !y.matches(Regex("-?[0-9]\\d*|0"))
        ) {
            Logger2.logWarning("VisxBridgeHandler", "visxSetPlacementEffect Some or all of the parameters have null value")
            adManager.adView?.reportWarning("Some parameter data is null", "visxSetPlacementEffect")
            return
        }

        // Viewport values are written to the display controller before the size check, so a
        // rejected call still leaves them changed.
        adManager.displayController.viewportHeight = y.toInt()
        adManager.displayController.viewportWidth = x.toInt()
        val viewHeight = height.toInt()
        val viewWidth = width.toInt()

        // The call passes if either axis fits. With a maximum of 320 by 500, a viewport and view
        // both 300 wide pass even when 800 tall. Only when each axis has a value above its maximum
        // is the violation logged and the call stopped.
        if (!(((adManager.displayController.viewportHeight <= adManager.displayController.maxHeight) && (viewHeight <= adManager.displayController.maxHeight)) ||
                ((adManager.displayController.viewportWidth <= adManager.displayController.maxWidth) && (viewWidth <= adManager.displayController.maxWidth)))
        ) {
            Logger2.log(
                LogCategory.REMOTE_LOGGING,
                "VisxBridgeHandler",
                "VisxMaxSizeViolation",
                LogLevel.NOTICE,
                "visxSetPlacementEffect",
                adManager
            )
            return
        }

        // updateEffect runs for every effect string, including unknown ones, which fall to the
        // last branch below.
        adManager.updateEffect(effect)

        when (effect) {
            "sticky" -> {
                // Sticky is ignored for interstitials. isSticky marks the ad as sticky, which
                // blocks later expand and resize calls.
                if (!adManager.interstitial) {
                    adManager.isSticky = true
                    adManager.displayController.inlineToSticky = InlineToStickyHandler(
                        adManager,
                        adManager.displayController.viewportHeight,
                        adManager.displayController.viewportWidth,
                        viewHeight,
                        viewWidth,
                        adManager.displayController.isPlacementEffectSet
                    )
                    // The earlier isPlacementEffectSet value goes into the sticky handler and is
                    // then reset.
                    adManager.displayController.isPlacementEffectSet = false
                    adManager.cancelRefresh()
                    adManager.displayController.inlineToSticky?.startStickyEffect()
                }
            }
            "understitial", "understitial-mini" -> {
                adManager.adWidthDp = viewWidth
                adManager.adHeightDp = viewHeight

                // The understitial branch schedules layout with the first flag set, while the last
                // branch sets the second.
                AdLayoutUpdater.scheduleLayoutUpdate(true, false, adManager)

                // With an anchor the controller applies the understitial itself; without one but
                // with a container, a manual handler drives it with a timer.
                if (adManager.anchorView != null && adManager.adContainer != null) {
                    adManager.applyUnderstitial()
                } else if (adManager.adContainer != null) {
                    Logger2.logInfo("VisxAdSDKManager", "setUniversalAd() -> anchorView is null, initializing Manual Understitial Effect")
                    if (adManager.effect != "understitial"
                        && adManager.effect != "understitial-mini"
                    ) {
                        // If the controller's effect is not an understitial at this point, its
                        // timer is cancelled and no new one is started.
                        adManager.cancelTimer()
                    } else {
                        // manualUnderstitial is reused across calls. It is created only on the first
                        // call.
                        if (adManager.manualUnderstitial == null) {
                            adManager.manualUnderstitial = ManualUnderstitialHandler()
                        }
                        val manualUnderstitial = adManager.manualUnderstitial
                        if (manualUnderstitial != null) {
                            if (!manualUnderstitial.isDisabled(adManager)) {
                                if (adManager.adContainer == null || adManager.adView == null) {
                                    manualUnderstitial.reportError("VisxAdViewContainer and/or VisxAdView is null", adManager)
                                } else {
                                    Logger2.log(
                                        LogCategory.REMOTE_LOGGING,
                                        "ManualUnderstitialHandler",
                                        "UnderstitialEffectSuccess Type: " + adManager.pendingEffect,
                                        LogLevel.DEBUG,
                                        "updateView",
                                        adManager
                                    )
                                    // A new Timer replaces the earlier one, which a previous call
                                    // or cancelTimer may have left scheduled or cancelled.
                                    manualUnderstitial.timer?.cancel()
                                    manualUnderstitial.timer = Timer()

                                    val exposureTask = ExposureTask(manualUnderstitial, adManager)
                                    // ExposureTask is scheduled every 16 ms, about 60 times per
                                    // second, starting at once.
                                    manualUnderstitial.timer?.scheduleAtFixedRate(exposureTask, 0, 16)
                                }
                            } else {
                                manualUnderstitial.reportError("Understitial Disabled from RemoteConfig", adManager)
                            }
                        }
                    }

                } else {
                    Logger2.logWarning("VisxAdSDKManager", "setUniversalAd() -> visxAdViewContainer is null")
                }

                adManager.displayController.isPlacementEffectSet = true
            }
            else -> {
                // Other effects store the size and viewport and record statistics with the display
                // controller's active flag.
                adManager.adWidthDp = viewWidth
                adManager.adHeightDp = viewHeight
                adManager.displayController.viewportWidth = x.toInt()
                adManager.displayController.viewportHeight = y.toInt()

                AdLayoutUpdater.scheduleLayoutUpdate(false, true, adManager)

                AdStatistics.record(adManager.displayController.isActive, adManager)
                adManager.displayController.isPlacementEffectSet = true
            }
        }

        // A size change takes precedence; if the size is the same but the effect differs, only
        // lastEffect is updated, and lastEffect is written nowhere else in this file. Same size
        // and effect reports an error, but the event still fires.
        if (AdStatistics.isSizeChanged(x.toInt(), y.toInt())) {
            adManager.actionTracker.onAdSizeChanged(x.toInt(), y.toInt())
            adManager.actionTrackerImpl.onAdSizeChanged(x.toInt(), y.toInt())
        } else if (effect != AdStatistics.lastEffect) {
            AdStatistics.lastEffect = effect
        } else {
            adManager.adView?.reportError("Size and placement effect same as previous", "mraid.visxSetPlacementEffect()")
        }

        adManager.adView?.fireEvent("visxSetPlacementEffect")
    }

    /**
     * A null message is rejected, while an empty one is passed on to overrideAdLabel.
     */
    @JavascriptInterface
    fun visxShowAdvertisementMessageAbove(message: String?) {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageAbove() is null")
            return
        }

        if (message == null) {
            Logger2.log("mraid.visxShowAdvertisementMessageAbove is empty or null")
            return
        }
        adManager.overrideAdLabel(message)

    }

    /**
     * Unlike the message above, null here becomes an empty string and is passed on.
     */
    @JavascriptInterface
    fun visxShowAdvertisementMessageBelow(message: String?) {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageBelow() is null")
            return
        }

        adManager.setBrandMarkup(message ?: "")
    }

    @JavascriptInterface
    fun visxShowBrandedTakeoverSticky(
        html: String?,
        width: String?,
        height: String?,
        animation: String?,
        direction: String?
    ) {
        if (!isActive) {
            Logger2.log("JavaScriptBridge is not active for mraid.visxShowBrandedTakeoverSticky()")
            return
        }

        if (!CompanionHandler.isAvailable(adManager)) return

        // The sticky is created only once. Later calls keep the first markup and size, and only
        // the animation and direction are passed to show().
        if (brandedTakeoverSticky == null) {
            brandedTakeoverSticky = CompanionHandler(
                adManager,
                html ?: "",
                width ?: "",
                height ?: ""
            )
        }

        // show runs only while the handler reports visible, which visxRefreshPlacement sets to
        // true.
        if (brandedTakeoverSticky != null && brandedTakeoverSticky!!.visible) {
            brandedTakeoverSticky!!.show(animation ?: "", direction ?: "")
        }
    }

    /**
     * All four video callbacks require mediaVolumeHelper and only log without it. Finished
     * notifies actionTracker and logs two remote events without releasing the helper.
     */
    @JavascriptInterface
    fun visxVideoFinished() {
        if (!isActive || adManager.mediaVolumeHelper == null) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.visxVideoFinished() are not valid")
            return
        }
        adManager.actionTracker.onVideoFinished()
        adManager.actionTrackerImpl.logDebug("VideoFinished", "onVideoFinished")
        logEvent("MraidPlayVideoFinished", "visxVideoFinished")
        logEvent("AdLoadingFinished", "visxVideoFinished")
    }

    @JavascriptInterface
    fun visxVideoWasCanceled() {
        if (!isActive || adManager.mediaVolumeHelper == null) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasCanceled() are not valid")
            return
        }
        // Cancel and mute both call release on the helper, while unmute requests audio focus
        // again.
        logEvent("VisxVideoCanceled", "visxVideoWasCanceled")
        adManager.mediaVolumeHelper?.release()
    }

    @JavascriptInterface
    fun visxVideoWasMuted() {
        if (!isActive || adManager.mediaVolumeHelper == null) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasMuted() are not valid")
            return
        }
        logEvent("VisxVideoMuted", "visxVideoWasMuted")
        adManager.mediaVolumeHelper?.release()
    }

    @JavascriptInterface
    fun visxVideoWasUnmuted() {
        if (!isActive || adManager.mediaVolumeHelper == null) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasUnmuted() are not valid")
            return
        }

        // Unmute asks for transient audio focus: from API 26 through an AudioFocusRequest stored
        // on the helper, and before that through the older stream-based call on STREAM_MUSIC.
        logEvent("VisxVideoUnmuted", "visxVideoWasUnmuted")
        adManager.mediaVolumeHelper?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build()
                if (it.audioFocusRequest != null) it.getAudioManager().requestAudioFocus(it.audioFocusRequest!!)
            } else {
                it.getAudioManager().requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            }
        }
    }

    /**
     * Collects the storage permission state from the context and passes it with the arguments to
     * StorePictureTask; the bridge keeps no reference to the task.
     */
    @JavascriptInterface
    override fun storePicture(url: String?, ext: String?, extraInfo: String?, extra: String?) {
        if (!isActive || adManager.adView == null || adManager.context == null) {
            Logger2.log("JavaScriptBridge is not active OR some or all properties for mraid.storePicture() are not valid")
            return
        }

        val permissionMap: HashMap<String, Boolean> = PictureStorageHelper.getPermissionMap(adManager.context!!)

        StorePictureTask(adManager, url, ext, extraInfo, extra, permissionMap, adManager.adView)
    }

    companion object {
        private const val TAG = "JavaScriptBridge"
    }
}
