/*
 * Drives one ad placement, from identifying the user through loading a creative into a web view to
 * tearing it down. initialize resolves an identifier in one of three ways: an asynchronous
 * advertising id fetch when Google Play services are available, a name-based id derived from
 * shared preferences, or an app-set id fetch. createAdView builds a fresh JavaScriptBridge and
 * VisxAdView, sizes them, and calls restartAdLoop, which posts an AdLoadRetryTask on the main
 * thread. sendAdRequest builds the query string and issues an HTTP GET answered through AdRequest,
 * and setupAdView loads htmlContent with the measurement script injected. destroy undoes all of
 * this and resets static state in AdRefreshScheduler, AdStatistics, UnderstitialHandler and
 * VolumeHandler, which is shared by every controller.
 */
package ad.controller

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.ContentObserver
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import orientation.AnimationState
import app.quanorel.ContainerCallback
import ad.banner.AdBanner
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.iab.omid.library.yoc.ScriptInjector
import com.iab.omid.library.yoc.adsession.AdSession
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView
import com.zendelia.visx.sdk.adview.modal.VisxInterstitialActivity
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import com.zendelia.visx.sdk.adview.webview.VisxAdView
import com.zendelia.visx.sdk.mraid.close.CloseEventRegion
import app.util.AdRefreshScheduler
import app.util.AppNameProvider
import app.util.LocationCache
import app.util.UserIdentity
import app.identifier.AdvertisingIdTask
import app.identifier.AppSetIdTask
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2
import app.quanorel.bridge.JavaScriptBridge
import app.quanorel.bridge.AdStatistics
import network.AdLoadRetryTask
import network.AdRequest
import network.HttpRequest
import app.info.AppInfo
import app.backfill.AdResponseRenderer
import timing.AdTiming
import app.ad.tracker.AdErrorType
import app.ad.tracker.InternalActionTrackerImpl
import mraid.model.AdCorner
import mraid.model.AdPosition
import mraid.model.AdState
import visx.layout.AdViewUtils
import visx.layout.ScreenUtil
import visx.understitial.ManualUnderstitialHandler
import visx.understitial.UnderstitialHandler
import validation.AdUnitIdValidator
import app.audio.MediaVolumeHelper
import app.audio.VolumeHandler
import adview.webclient.LoggingChromeClient
import adview.webclient.VisxWebViewClient
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

/**
 * One instance serves one ad slot and holds its views, request inputs and lifecycle flags as
 * public mutable properties. Collaborators such as JavaScriptBridge, AdBanner, AdTiming and
 * UnderstitialHandler receive this instance directly. Every view change is routed through
 * runOnUiThread, which needs context to be an Activity.
 */
class AdController : VisxAdManager() {

    /**
     * Process-wide maps keyed by ad unit id, plus private helpers that take the controller as a
     * parameter so the Runnables posted through runOnUiThread can call them.
     */
    companion object {
        /**
         * The interstitial intent carries only the ad unit id and a colour, so showInterstitial
         * stores the live container here under that id just before the activity is started.
         */
        val interstitialContainers = HashMap<String, VisxAdViewContainer?>()
        val adContainers = HashMap<String, VisxAdViewContainer>()
        val adContexts = HashMap<String, Context>()

        /** The ad server's request URL; a run or test may point it at a server on this machine. */
        var adServerUrl = "https://t.adkit.example/adj"

        /**
         * Runs on the UI thread through destroyViews. The container is only emptied and hidden,
         * not nulled, so a later createAdView can add a new ad view to it. adView and wrapperView
         * are nulled. The page is swapped for about:blank before destroy, and the wrapper's label
         * and brand web views are destroyed before the wrapper's children are removed.
         */
        private fun releaseViews(ctrl: AdController) {
            ctrl.displayController.deactivate()
            ctrl.adContainer?.let { ad: VisxAdViewContainer ->
                ad.removeAllViews()
                ctrl.adContainer?.visibility = View.GONE
            }
            ctrl.adView?.let { ad: VisxAdView ->
                ad.visibility = View.GONE
                ctrl.adView?.loadUrl("about:blank")
                ctrl.adView?.destroy()
                ctrl.adView = null
            }
            ctrl.wrapperView?.let { ad: VisxContainerWrapperView ->
                ad.advertisingLabelWebView?.destroy()
                ad.brandMarkupWebView?.destroy()
                ctrl.wrapperView?.removeAllViews()
                ctrl.wrapperView?.visibility = View.GONE
                ctrl.wrapperView = null
            }
        }

        /**
         * The close region's click handler. It clears the focused element type, closes the bridge,
         * and then calls closeInterstitial, which reports only when a modal callback is present.
         */
        private fun onCloseRegionClicked(ctrl: AdController, view: View?) {
            ctrl.adView?.setFocusedElementType("")
            ctrl.displayController.close()
            ctrl.closeInterstitial()
        }

        private fun applyAdvertisingLabel(ctrl: AdController, label: String) {
            ctrl.wrapperView?.setAdvertisingLabel(label)
        }

        /**
         * Acts only on the first touch, because it removes its own listener, so the creative's
         * duration timer is stopped once. It returns false so the touch still reaches the web
         * view.
         */
        private fun onAdViewTouched(ctrl: AdController, view: View?, event: MotionEvent?): Boolean {
            ctrl.adView?.setOnTouchListener(null)
            ctrl.adView?.injectJavascript("if (non_mraid.stopDurationTimer) { non_mraid.stopDurationTimer(); }")
            return false
        }

        /**
         * Gives the container full width and a height of the bridge's viewportHeight, which is in
         * dp and converted to pixels. Called through runOnUiThread for the "understitial-mini"
         * effect.
         */
        private fun resizeContainer(ctrl: AdController) {
            ctrl.adContainer?.let { cont: VisxAdViewContainer ->
                AdViewUtils.setViewSize(cont, ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dpToPx(ctrl.displayController.viewportHeight, ctrl.context!!))
            }
        }

        private fun applyBrandMarkup(ctrl: AdController, brandHtml: String) {
            ctrl.wrapperView?.setBrandMarkupHtml(brandHtml)
        }
    }

    /**
     * Created once by setupAdView, and not at all after destroy has set wasRefreshed. Later
     * setupAdView calls re-add it only when it has no parent.
     */
    var closeEventRegion: CloseEventRegion? = null
    var expandProperties: AdState.ExpandProperties? = null

    /**
     * Holds the AdLoadRetryTask posted on uiHandler. restartAdLoop replaces it and destroy removes
     * it. Volatile, so a write from one thread is seen by others.
     */
    @Volatile
    var pendingRunnable: Runnable? = null

    /**
     * A main-looper handler. createAdView creates it or clears its queue, and destroy clears it
     * and sets it to null.
     */
    var asyncHandler: Handler? = null
    var animationState: AnimationState? = null
    /**
     * Set by overrideAdLabel. Once set, setupAdView skips the external advertisingLabel.
     */
    var labelOverridden = false
    var showAdLabel = false
    var loadedFlag = false

    var mediationRenderer: AdResponseRenderer? = null

    var volumeObserver: ContentObserver? = null

    var mediaVolumeHelper: MediaVolumeHelper? = null

    /**
     * Set by destroy. setupAdView then no longer creates a close region.
     */
    var wasRefreshed = false
    var scrollListenerPresent = false

    var manualUnderstitial: ManualUnderstitialHandler? = null

    var cachedWidth = -1
    var bannerEnabled = true
    /**
     * The first restartAdLoop call on an active controller only clears this flag. Later calls with
     * bannerEnabled reset the effect and layout to a plain banner.
     */
    var firstLoad = true

    var omSession: AdSession? = null

    var adTiming: AdTiming? = null
    /**
     * While false, restartAdLoop returns at once, so no load task is posted.
     */
    var active = false
    var interstitial = false
    var isSticky = false

    /**
     * Sent as lmt "1" or "0" by sendAdRequest.
     */
    var limitAdTracking = false

    /** Cleared only when the advertising id fetch finds that the user allows ad tracking. */
    var doNotTrack = true
    /**
     * When true, initialize only logs and starts nothing.
     */
    var unloaded = false
    var adWidth = 0
    var adHeight = 0

    var adWidthDp: Int? = null

    var adHeightDp: Int? = null

    var context: Context? = null

    /**
     * Supplies the width for banners, and is the view that carries the scroll listeners destroy
     * removes.
     */
    var anchorView: View? = null

    /** The anchor's listeners for the creative's scroll events; destroy removes them. */
    var scrollEventListener: ViewTreeObserver.OnScrollChangedListener? = null
    var recyclerScrollEventListener: RecyclerView.OnScrollListener? = null

    var adView: VisxAdView? = null

    var adContainer: VisxAdViewContainer? = null

    var wrapperView: VisxContainerWrapperView? = null

    var adSize: Size = Size(0, 0)

    /**
     * Must be assigned before setupAdView, closeInterstitial or reportRequestFailure run. Reading
     * it unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var actionTracker: ActionTracker

    /**
     * Caller-supplied request parameters. sendAdRequest drops entries with an empty key or value
     * and URL-encodes the keys. These entries are added last, so they win on key clashes.
     */
    var extraParams = HashMap<String, String>()

    var position: AdPosition = AdPosition.TOP

    /**
     * The same array is passed to every UnderstitialHandler.attach call from applyUnderstitial.
     */
    val offsets = IntArray(2)

    /**
     * Reset to 1 by each restartAdLoop.
     */
    @Volatile
    var requestTriesLeft = 1

    /**
     * The creative markup. setupAdView overwrites it with the version that has the measurement
     * script injected.
     */
    var htmlContent: String? = null

    var advertiserId = ""

    var fallbackAdId = ""

    var appDomain = ""

    var adUnitId = ""

    var firstPartyId = ""

    var advertisingLabel = ""

    /**
     * createAdView replaces this with a new bridge each time, after deactivating the old one and
     * cancelling its refresh task.
     */
    var displayController = JavaScriptBridge(this)

    var status: AdState.LoadStatus = AdState.LoadStatus.LOADING

    /**
     * Bound to the main looper. restartAdLoop posts the load task here, and destroy clears its
     * queue.
     */
    val uiHandler = Handler(Looper.getMainLooper())

    val actionTrackerImpl = InternalActionTrackerImpl(this)

    /**
     * An empty value is treated as "banner" by getEffectOrDefault and by updateEffect.
     */
    var effect = ""
    var pendingEffect = ""
    /**
     * Passed to the interstitial activity under "color_key".
     */
    var color = -1

    /** A maximum ad height in dp for getMaxSize; -1 means no override. */
    var maxHeightOverride = -1

    /**
     * Returns the first non-empty value among advertiserId, firstPartyId and fallbackAdId.
     * Example: advertiserId "" and firstPartyId "abc" give "abc". When all three are empty the
     * result is empty, and sendAdRequest then substitutes a fixed placeholder id.
     */
    fun getPreferredId(): String = when {
        !TextUtils.isEmpty(advertiserId) -> advertiserId
        !TextUtils.isEmpty(firstPartyId) -> firstPartyId
        else -> fallbackAdId
    }

    fun currentContext(): Context? = context

    /**
     * Throws if context is null.
     */
    val density: Float get() =
        context!!.resources.displayMetrics.density

    /**
     * Once releaseViews has nulled the wrapper, each call returns a new empty View.
     */
    override fun getView(): View =
        wrapperView ?: View(context)

    /**
     * Acts on the first video element only. A paused video is started and then paused at once, and
     * a playing one is paused.
     */
    override fun pauseVideo() {
        adView?.injectJavascript("var vid = document.querySelector('video');if(vid) {if(vid.paused) {vid.play();} vid.pause();}")
    }

    override fun onPause() {}

    /**
     * adTiming is first set by createAdView, so calling this earlier throws.
     */
    override fun getDurationSeconds(): Double =
        adTiming!!.durationSeconds

    /**
     * A mediated interstitial, if present, is shown instead and nothing else happens. Otherwise
     * VisxInterstitialActivity is started as a new task without animation. If the hosting Activity
     * is finishing, the interruption is reported instead of starting it. The Activity cast sits
     * inside the try, so a non-Activity context is logged as a remote error, as is any start
     * failure, and nothing is thrown.
     */
    override fun showInterstitial() {
        val renderer = mediationRenderer
        if (renderer != null) {
            renderer.interstitialAd?.show()
            return
        }
        interstitialContainers[adUnitId] = adContainer
        val ctx: Context = context!!
        val intent = Intent(ctx, VisxInterstitialActivity::class.java)
        intent.putExtra("ad_unit_id_key", adUnitId)
        intent.putExtra("color_key", color)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val startIntent = intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        try {
            if ((ctx as Activity).isFinishing) {
                VisxInterstitialActivity.reporter.reportInterrupted(this)
            } else {
                ctx.startActivity(startIntent)
            }
        } catch (e: Exception) {
            val errMsg: String = Log.getStackTraceString(e)
            Logger2.log(
                LogCategory.REMOTE_ERROR,
                VisxInterstitialActivity.tag,
                "InterstitialFailed : $errMsg",
                LogLevel.ERROR,
                "start",
                this
            )
        }
    }

    /**
     * Resetting AdRefreshScheduler.expiry to -1 makes the next sendAdRequest fall back to the
     * default expiry of 900 or 1800. The volume observer is unregistered under the same monitor
     * that sendAdRequest holds, and the shared VolumeHandler.handler is cleared for all
     * controllers.
     */
    override fun destroy() {
        AdRefreshScheduler.expiry = -1
        wasRefreshed = true
        synchronized(this) {
            val ctx = context
            if (ctx != null && volumeObserver != null) {
                val obs = volumeObserver
                if (obs != null) {
                    try {
                        ctx.applicationContext.contentResolver.unregisterContentObserver(obs)
                    } catch (e: Exception) {
                        Logger2.error("MediaVolumeHelper", e.message.toString())
                    }
                }
                val volumeHandler = VolumeHandler.handler
                if (volumeHandler != null) {
                    volumeHandler.removeCallbacksAndMessages(null)
                    VolumeHandler.handler = null
                }
                volumeObserver = null
            }
        }
        // Only when a runnable is pending, this clears every callback and message on uiHandler,
        // not just pendingRunnable.
        pendingRunnable?.let { runnable: Runnable ->
            uiHandler.removeCallbacks(runnable)
            uiHandler.removeMessages(0)
            uiHandler.removeCallbacksAndMessages(null)
            pendingRunnable = null
        }
        asyncHandler?.let { handler: Handler ->
            handler.removeCallbacksAndMessages(null)
            asyncHandler = null
        }
        // Ends the open measurement session, if any, before the views are released.
        omSession?.let { session: AdSession ->
            session.finish()
            omSession = null
            Logger2.log(LogCategory.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager", "OMSessionStopped", LogLevel.DEBUG,
                "stopOMSDKSession", this)
        }
        mediaVolumeHelper?.let { helper: MediaVolumeHelper ->
            helper.release()
            mediaVolumeHelper = null
        }
        mediationRenderer?.let { renderer: AdResponseRenderer ->
            renderer.interstitialAd?.let { ad ->
                ad.destroy()
                renderer.interstitialAd = null
            }
            mediationRenderer = null
        }
        // Activity.runOnUiThread runs the release at once when already on the UI thread. Otherwise
        // it is queued, and the views outlive this call briefly.
        destroyViews()
        Logger2.log(LogCategory.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager", "WebViewDidDeinit", LogLevel.DEBUG,
            "logDeinit", this)
        Logger2.log(LogCategory.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager",
            "AdViewDeinit AdUnitID: $adUnitId AdvertiserID: $advertiserId",
            LogLevel.DEBUG, "logDeinit", this)
        // Resets the shared viewability counters to their initial values of -1 and "none".
        AdStatistics.lastPercentage = -1
        AdStatistics.currentPercentage = -1
        AdStatistics.lastState = "none"
        AdStatistics.resetSize()
        manualUnderstitial?.let { handler: ManualUnderstitialHandler ->
            handler.timer?.cancel()
            manualUnderstitial = null
        }
        // These lists are static and cleared entirely, not just of this controller's listeners.
        UnderstitialHandler.scrollChangeListeners.clear()
        UnderstitialHandler.recyclerScrollListeners.clear()
        UnderstitialHandler.remove(this)
        // A RecyclerView anchor also loses its RecyclerView.OnScrollListener. Every anchor loses
        // the tree-observer scroll listener, and the anchor reference is dropped.
        anchorView?.let { view: View ->
            if (view is RecyclerView) {
                recyclerScrollEventListener?.let { view.removeOnScrollListener(it) }
            }
            view.viewTreeObserver.removeOnScrollChangedListener(scrollEventListener)
            anchorView = null
        }
    }

    /**
     * Chooses the identifier source. With Play services, the advertising id is fetched
     * asynchronously. Without them, a stored shared user id yields a name-based firstPartyId, and
     * createAdView is then called directly. With neither, the app-set id is fetched instead.
     */
    fun initialize() {
        if (!unloaded && context != null) {
            val gaLight: GoogleApiAvailabilityLight =
                GoogleApiAvailabilityLight.getInstance()
            // When Google Play services are available, the advertising id is fetched
            // asynchronously. Any throwable from that request is routed to
            // reportRequestFailure instead of propagating.
            if (gaLight.isGooglePlayServicesAvailable(context!!) == ConnectionResult.SUCCESS) {
                try {
                    AdvertisingIdTask.fetchAdvertisingIdAsync(this, 1111)
                } catch (e: RuntimeException) {
                    val msg = "AdKit AdRequest runtime exception: ${e.message}"
                    reportRequestFailure(msg)
                } catch (e: Exception) {
                    val msg = "AdKit AdRequest exception: ${e.message}"
                    reportRequestFailure(msg)
                } catch (e: Throwable) {
                    val msg = "AdKit AdRequest error: ${e.message}"
                    reportRequestFailure(msg)
                }
            } else {
                Logger2.log("GooglePlayServices not available on the device.",
                    LogLevel.INFO)
                val prefsHelper: SharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context!!)
                var savedId = ""
                val storedUserId = prefsHelper.getString("visxSharedUserId", "")
                if (!TextUtils.isEmpty(storedUserId ?: "")) {
                    val prefsHelperNs: SharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context!!)
                    val ns = prefsHelperNs.getString("visxSharedNamespace", "")
                    val nsUUID: UUID =
                        if (!TextUtils.isEmpty(ns)) {
                            // A namespace that fails UUID_PATTERN or equals the excluded constant
                            // falls back to DEFAULT_NAMESPACE, as does an empty one.
                            if (ns != "00000000-0000-0000-0000-000000000000" &&
                                UserIdentity.UUID_PATTERN.matcher(ns ?: "").matches()
                            ) {
                                UUID.fromString(ns)
                            } else {
                                UserIdentity.DEFAULT_NAMESPACE
                            }
                        } else {
                            UserIdentity.DEFAULT_NAMESPACE
                        }
                    val prefsHelperId: SharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context!!)
                    // Re-reads the same preference as above, so savedId stays empty only if the
                    // stored value is null.
                    val storedId = prefsHelperId.getString("visxSharedUserId", "")
                    if (storedId != null) {
                        savedId = storedId
                    }
                    // Name-based UUID (version 5, SHA-1) of the stored user id within the namespace
                    val idBytes: ByteArray =
                        savedId.toByteArray(UserIdentity.UTF8)
                    val md: MessageDigest
                    try {
                        md = MessageDigest.getInstance("SHA-1")
                    } catch (e: NoSuchAlgorithmException) {
                        throw InternalError("SHA-1 not supported")
                    }
                    // Writes the namespace UUID into 16 bytes, big-endian. Byte i of the high half
                    // is bits shifted right by 8*(7-i) and masked, so i=0 takes the top byte and
                    // i=7 the lowest. The low half follows in bytes 8 to 15.
                    val nsBytes = ByteArray(16)
                    val nsHi: Long = nsUUID.mostSignificantBits
                    val nsLo: Long = nsUUID.leastSignificantBits
                    for (i in 0 until 8) {
                        nsBytes[i] =
                            (nsHi ushr (8 * (7 - i)) and 255L).toByte()
                    }
                    for (i in 8 until 16) {
                        nsBytes[i] =
                            (nsLo ushr (8 * (15 - i)) and 255L).toByte()
                    }
                    md.update(nsBytes)
                    md.update(idBytes)
                    val output: ByteArray = md.digest()
                    // Keeps the low 4 bits of byte 6 and sets the version nibble to 5, so 0xA7
                    // becomes 0x57. Keeps the low 6 bits of byte 8 and sets the top bits to binary
                    // 10, so 0xFF becomes 0xBF. The masks also discard the sign extension from
                    // toInt.
                    output[6] = (output[6].toInt() and 15 or 80).toByte()
                    output[8] = (output[8].toInt() and 63 or 128).toByte()
                    // Packs digest bytes 0 to 7 big-endian into the high long and 8 to 15 into the
                    // low long. Masking with 255 stops a negative byte such as -1 from filling
                    // every higher bit. Only the first 16 of SHA-1's 20 bytes are used.
                    var hiAcc: Long = 0
                    for (i in 0 until 8) {
                        hiAcc = hiAcc shl 8 or (output[i].toLong() and 255L)
                    }
                    var loAcc: Long = 0
                    for (i in 8 until 16) {
                        loAcc = loAcc shl 8 or (output[i].toLong() and 255L)
                    }
                    val result = UUID(hiAcc, loAcc)
                    firstPartyId = result.toString()
                    if (TextUtils.isEmpty(firstPartyId)) {
                        Logger2.log(
                            LogCategory.CONSOLE_REMOTE_LOGGING,
                            "FirstPartyID",
                            "First Party ID acquisition procedure fails - not using firstPartyID.",
                            LogLevel.WARNING,
                            "setFirstPartyID",
                            this
                        )
                    }
                    createAdView()
                } else {
                    AppSetIdTask.fetchAppSetId(this)
                }
            }
        } else {
            Logger2.log("VisxAd unloaded, will not init new Ad call", LogLevel.INFO)
        }
    }

    /**
     * An invalid ad unit id makes this return before any state is touched. Otherwise it resets
     * timing, the bridge and the web view for a new ad, and ends by starting the load loop through
     * restartAdLoop.
     */
    fun createAdView() {
        if (AdUnitIdValidator.isInvalid(adUnitId)) {
            return
        }
        isSticky = false
        val handler = asyncHandler
        if (handler == null) {
            asyncHandler = Handler(Looper.getMainLooper())
        } else {
            handler.removeCallbacksAndMessages(null)
        }
        adTiming = AdTiming(this)
        displayController.deactivate()
        // Must run before the bridge is replaced on the next line, since it reads timerTask from
        // the current bridge.
        cancelRefresh()
        displayController = JavaScriptBridge(this)
        adView = VisxAdView(context!!, displayController, this)
        // Remove label and brand markup views left from a previous ad
        wrapperView?.let { wrapper: VisxContainerWrapperView ->
            if (wrapper.getChildAt(0) != null && wrapper.getChildAt(0).id == 10001) {
                wrapper.removeViewAt(0)
            }
            if (wrapper.getChildAt(1) != null && wrapper.getChildAt(1).id == 10002) {
                wrapper.removeViewAt(1)
            }
            if (wrapper.getChildAt(wrapper.childCount) != null &&
                wrapper.getChildAt(wrapper.childCount).id == 10002
            ) {
                wrapper.removeViewAt(wrapper.childCount)
            }
        }
        // Web content debugging is enabled only when the host app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
            (context!!.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
        setWebClients()
        // Lets the creative start media without a user gesture.
        adView?.settings?.mediaPlaybackRequiresUserGesture = false
        adContainer?.setCallback(ContainerCallback(this))
        AdViewUtils.setViewSize(adContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The width is taken from the anchor view for banners and for non-interstitials. Otherwise
        // the previously set adWidthDp is kept. adWidthDp and adHeightDp must be non-null by the
        // next call, or the !! throws.
        if (bannerEnabled || !interstitial) {
            val width = ScreenUtil.getViewRect(context!!, anchorView).width()
            adWidthDp = ScreenUtil.pxToDp(width, context!!)
        }
        AdViewUtils.setViewSize(
            adView,
            ScreenUtil.dpToPx(adWidthDp!!, context!!),
            ScreenUtil.dpToPx(adHeightDp!!, context!!)
        )
        adContainer?.addAdView(adView)
        Logger2.log(LogCategory.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager",
            "AdViewAdded AdUnitID: $adUnitId AdvertiserID: $advertiserId",
            LogLevel.DEBUG, "init", this)
        restartAdLoop()
        animationState = AnimationState(this)
        // A new helper is created on every call. destroy releases only the one held last.
        mediaVolumeHelper = MediaVolumeHelper(context!!)
        // A reload after expiry creates the ad view again; the observer is registered once.
        if (volumeObserver == null) {
            VolumeHandler.handler = Handler(Looper.getMainLooper())
            volumeObserver = VolumeHandler.VolumeObserver(VolumeHandler.handler, AudioVolumeListener(this))
            context!!.applicationContext.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver!!)
        }
    }

    /**
     * Maps the effect string to an understitial handler type. "understitial-mini" also resizes the
     * container on the UI thread and detaches the container handler's recycler listener from a
     * RecyclerView anchor before attaching. Any other effect, including "banner", removes this
     * controller from UnderstitialHandler.
     */
    fun applyUnderstitial() {
        if (effect == "understitial") {
            UnderstitialHandler.attach(UnderstitialHandler.HandlerType.UNIVERSAL, scrollListenerPresent, this, offsets)
        } else if (effect == "understitial-mini") {
            runOnUiThread(Runnable { resizeContainer(this) })
            val view = anchorView
            if (view is RecyclerView) {
                adContainer?.understitialHandler?.recyclerScrollListener?.let { view.removeOnScrollListener(it) }
            }
            UnderstitialHandler.attach(UnderstitialHandler.HandlerType.MINI, scrollListenerPresent, this, offsets)
        } else {
            UnderstitialHandler.remove(this)
        }
    }

    /**
     * The cast means a non-Activity context throws ClassCastException. A null context or runnable
     * is logged as a warning and the runnable is dropped.
     */
    fun runOnUiThread(r: Runnable?) {
        val ctx: Context? = context
        if (ctx != null && r != null) {
            (ctx as Activity).runOnUiThread(r)
        } else {
            Logger2.log(
                LogCategory.REMOTE_LOGGING,
                "VisxAdSDKManager",
                "UIThreadNullException : Context and/or Runnable null",
                LogLevel.WARNING,
                "runOnUiThread",
                this
            )
        }
    }

    /**
     * The tracker gets a fixed message and the request-exception error code. The detailed message
     * goes only to the console log.
     */
    fun reportRequestFailure(msg: String) {
        actionTracker.onAdLoadingFailed(
            "AdKit: Ad request has failed due to an exception. See stack trace for additional information.",
            AdErrorType.AD_REQUEST_EXCEPTION.code, true
        )
        Logger2.log(LogCategory.CONSOLE, "VisxAdSDKManager", msg, LogLevel.WARNING,
            "VisxAdSDKManager.adRequestFailed()", this)
    }

    /**
     * Does nothing unless the container has a modal view callback. An interstitial reports
     * onInterstitialClosed before the generic onAdClosed, and the modal callback is notified last.
     */
    fun closeInterstitial() {
        val containerLocal: VisxAdViewContainer? = adContainer
        if (containerLocal?.modalViewCallback != null) {
            if (interstitial) {
                actionTracker.onInterstitialClosed()
                actionTrackerImpl.logDebug(
                    "InterstitialWillBeClosed",
                    "onInterstitialClosed"
                )
            }
            actionTracker.onAdClosed()
            adContainer?.modalViewCallback?.onClosed()
        }
    }

    /**
     * Applies only to banners that are not interstitials, and a null label is ignored. The flag is
     * set before the UI update runs, so a setupAdView that follows skips the external label.
     */
    fun overrideAdLabel(label: String?) {
        if (bannerEnabled && !interstitial && label != null) {
            labelOverridden = true
            runOnUiThread(Runnable { applyAdvertisingLabel(this, label) })
        }
    }

    /**
     * Ignored for interstitials or when banners are disabled, like overrideAdLabel.
     */
    fun setBrandMarkup(brandMarkupHTML: String) {
        if (bannerEnabled && !interstitial) {
            runOnUiThread(Runnable { applyBrandMarkup(this, brandMarkupHTML) })
        }
    }

    fun cancelTimer() {
        manualUnderstitial?.timer?.cancel()
    }

    /**
     * The tracker receives the raw value while the field stores the default. updateEffect("") sets
     * effect to "banner" but calls onEffectChange(""). The script for the stored effect is then
     * injected.
     */
    fun updateEffect(fx: String) {
        effect = if (!TextUtils.isEmpty(fx)) fx else "banner"
        actionTrackerImpl.onEffectChange(fx)
        applyCurrentEffect()
    }

    /**
     * Cancels and forgets the refresh TimerTask held by the current bridge, if any.
     */
    fun cancelRefresh() {
        val task: java.util.TimerTask? = displayController.timerTask
        if (task != null) {
            task.cancel()
            displayController.timerTask = null
        }
    }

    fun getEffectOrDefault(): String =
        if (effect.isEmpty()) "banner" else effect

    fun canRenderBanner(): Boolean =
        !interstitial && bannerEnabled

    /**
     * Called by both createAdView and setupAdView, so a view created in setupAdView also gets the
     * clients.
     */
    fun setWebClients() {
        adView?.setWebViewClient(VisxWebViewClient(this))
        adView?.setWebChromeClient(LoggingChromeClient(this))
    }

    /**
     * Needs both a container and an ad view. The view supplies the script for the current effect,
     * or for "banner" when effect is empty.
     */
    fun applyCurrentEffect() {
        val containerLocal: VisxAdViewContainer? = adContainer
        val adViewLocal: VisxAdView? = adView
        if (containerLocal != null && adViewLocal != null) {
            val target: String = adViewLocal.getEffectScript(getEffectOrDefault())
            adViewLocal.injectJavascript(target)
        }
    }

    fun destroyViews() {
        runOnUiThread(Runnable { releaseViews(this) })
    }

    /**
     * Synchronized on this controller, the same monitor destroy takes while unregistering the
     * volume observer.
     */
    @Synchronized
    @Throws(PackageManager.NameNotFoundException::class, IOException::class)
    fun sendAdRequest() {
        val customParams = HashMap<String, String>()
        // Example: {"a b":"x", "":"y", "k":""} yields {"a+b":"x"}. Empty keys or values are
        // dropped, keys are encoded here, and values are encoded later when the URL is built.
        for ((key, value) in extraParams) {
            var encodedKey = key
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                try {
                    encodedKey = URLEncoder.encode(key, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    // UTF-8 is always supported; the key is kept as it is
                }
                customParams[encodedKey] = value
            }
        }
        val paramMap = HashMap<String, String>()
        if (AppInfo.instance == null) {
            AppInfo.instance = AppInfo()
        }
        AppInfo.cachedPackageName = ""
        val requestParams = AppInfo.instance
        val baseParams: HashMap<String, String>?
        if (requestParams != null) {
            val permission: Int? =
                context?.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            // A null context is treated as not granted.
            if (permission == null || permission != PackageManager.PERMISSION_GRANTED) {
                LocationCache.permissionGranted = false
                Logger2.log("Location Permission NOT Granted (SDK Check)")
            } else {
                LocationCache.permissionGranted = true
                val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val gpsLocation: Location? = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                val networkLocation: Location? = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                // With two last-known fixes, the one with the later time wins, and equal times
                // pick the network fix. With one fix, that one is used. With none, LocationCache
                // keeps what it had.
                if (gpsLocation != null && networkLocation != null) {
                    if (gpsLocation.time > networkLocation.time) {
                        LocationCache.update(gpsLocation)
                    } else {
                        LocationCache.update(networkLocation)
                    }
                } else if (gpsLocation != null) {
                    LocationCache.update(gpsLocation)
                } else if (networkLocation != null) {
                    LocationCache.update(networkLocation)
                }
            }
            var preferredId = getPreferredId()
            if (TextUtils.isEmpty(preferredId)) {
                preferredId = "00000000-0000-0000-0000-000000000000"
            }
            requestParams.ifa = preferredId
            // dnt mirrors doNotTrack and lmt mirrors limitAdTracking.
            requestParams.dnt = if (doNotTrack) "1" else "0"
            requestParams.lmt = if (limitAdTracking) "1" else "0"
            requestParams.latitude = LocationCache.latitude.toString()
            requestParams.longitude = LocationCache.longitude.toString()
            // The default expiry, in seconds as sent, is 1800 for interstitials and 900 otherwise.
            // A stored AdRefreshScheduler.expiry other than -1 replaces it below.
            requestParams.expiry = if (interstitial) "1800" else "900"
            val ctx = context!!
            val ifa = requestParams.ifa
            val userAgent = WebView(ctx).settings.userAgentString ?: ""
            val bundleId = AppInfo.getPackageName(ctx)
            var storeUrl = requestParams.storeUrl
            // Without a stored store URL, one is built from the package name. If the package
            // lookup fails, it is left empty.
            if (storeUrl.isEmpty()) {
                storeUrl = try {
                    "https://play.google.com/store/apps/details?id=" + AppInfo.getPackageName(ctx)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    ""
                }
            }
            var appName = requestParams.appName
            if (appName.isEmpty()) {
                appName = AppNameProvider.getAppName(ctx) ?: "App name could not be acquired"
            }
            val appVersion = AppInfo.getVersionName(ctx)
            // Read from the IAB TCF keys in the default shared preferences. They default to "0"
            // and "" when absent.
            val gdprApplies = PreferenceManager.getDefaultSharedPreferences(ctx).getInt("IABTCF_gdprApplies", 0).toString()
            val gdprConsent = PreferenceManager.getDefaultSharedPreferences(ctx).getString("IABTCF_TCString", "") ?: ""
            // The display metrics need an Activity, so a non-Activity context throws here.
            val activity = ctx as Activity
            val screenWidth = ScreenUtil.getRealDisplayMetrics(activity).widthPixels.toString()
            val screenHeight = ScreenUtil.getRealDisplayMetrics(activity).heightPixels.toString()
            val pixelRatio = ScreenUtil.getRealDisplayMetrics(activity).density.toString()
            val storedExpiry = AdRefreshScheduler.expiry
            val expiry = if (storedExpiry != -1) storedExpiry.toString() else requestParams.expiry
            val lmt = requestParams.lmt
            val dnt = requestParams.dnt
            val latitude = requestParams.latitude
            val longitude = requestParams.longitude
            // "1" only when both latitude and longitude strings are non-empty, else "2".
            val locationType =
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(requestParams.longitude)) "1" else "2"
            val orientation = if (ctx.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "l" else "p"
            // The base parameters are written only when the AppInfo params map exists.
            if (requestParams.params != null) {
                requestParams.params?.put("ifa", ifa)
                requestParams.params?.put("ua", userAgent)
                requestParams.params?.put("bi", bundleId)
                requestParams.params?.put("asu", storeUrl)
                requestParams.params?.put("an", appName)
                requestParams.params?.put("app_ver", appVersion)
                requestParams.params?.put("gdpr_applies", gdprApplies)
                requestParams.params?.put("gdpr_consent", gdprConsent)
                requestParams.params?.put("wrapperType", "adkit_sdk_android")
                requestParams.params?.put("wrapperVersion", "3.2.0")
                requestParams.params?.put("wrapper_variant", "AAR")
                requestParams.params?.put("ip", "")
                requestParams.params?.put("evw", screenWidth)
                requestParams.params?.put("evh", screenHeight)
                requestParams.params?.put("pxratio", pixelRatio)
                requestParams.params?.put("exp", expiry)
                requestParams.params?.put("lmt", lmt)
                requestParams.params?.put("dnt", dnt)
                requestParams.params?.put("omidpn", "Acme")
                requestParams.params?.put("omidpv", "1.4.2-Acme")
                requestParams.params?.put("lat", latitude)
                requestParams.params?.put("lon", longitude)
                requestParams.params?.put("ltype", locationType)
                requestParams.params?.put("edo", orientation)
                requestParams.params?.put("schain", "")
            }
            baseParams = requestParams.params
        } else {
            baseParams = null
        }
        // Throws if AppInfo.instance is null, although it is created above. Custom params
        // are added last, so they override the base params and auid/app_domain on key clashes.
        paramMap.putAll(baseParams!!)
        paramMap["auid"] = adUnitId
        paramMap["app_domain"] = appDomain
        paramMap.putAll(customParams)
        Logger2.log(LogCategory.REMOTE_LOGGING, "VisxAdSDKManager",
            "Ad Request Ready with paramMap: $paramMap", LogLevel.DEBUG, "sendAsync()", this)
        val adRequest = AdRequest(this)
        val request = HttpRequest(AdRequest.ResponseCallback(adRequest.manager))
        // Every key gets "=", a non-null value is UTF-8 URL-encoded, and "&" goes between pairs,
        // never at the end. Example: {auid:"x", app_domain:"a b"} gives "?auid=x&app_domain=a+b".
        // The order follows HashMap iteration, so it is not fixed. Only custom keys were encoded
        // earlier.
        val sb = StringBuilder()
        sb.append(adServerUrl)
        if (paramMap.isNotEmpty()) {
            sb.append("?")
            var index = 0
            for (key in paramMap.keys) {
                var value = paramMap[key]
                sb.append(key)
                sb.append("=")
                if (value != null) {
                    try {
                        value = URLEncoder.encode(value, "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        // UTF-8 is always supported; the value is kept as it is
                    }
                    sb.append(value)
                }
                if (index != paramMap.size - 1) {
                    sb.append("&")
                }
                index++
            }
        }
        val url = sb.toString()
        request.followRedirects = false
        request.execute(
            HttpRequest.Method.GET,
            url,
            null
        )
        // The tracker is told after execute has been called.
        actionTrackerImpl.onAdRequestStarted(adRequest.manager)
    }

    /**
     * An interstitial's animation is suspended here, and restartAdLoop later resumes it. The
     * existing ad view is reloaded if present, otherwise a new one is created. The web view is
     * re-added, the bridge initialized, and the creative loaded. The close region, banner corner
     * and ad label are then set up.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupAdView() {
        if (interstitial) {
            animationState?.let { state: AnimationState ->
                state.suspended = true
            }
        }
        actionTracker.onAdLoadingStarted(this)
        adView?.let { ad: VisxAdView ->
            adContainer?.removeView(ad)
        }
        val currentAdView = adView
        if (currentAdView != null) {
            currentAdView.reload()
        } else {
            adView = VisxAdView(context!!, displayController, this)
        }
        adView?.setId(50)
        // A one-shot listener, because onAdViewTouched removes itself on the first touch.
        adView?.setOnTouchListener { v: View, e: MotionEvent ->
            onAdViewTouched(this, v, e)
        }
        adContainer?.addAdView(adView)
        // The bridge is initialized before the page is loaded.
        displayController.initialize()
        adView?.setClickable(true)
        val creative = htmlContent
        val assets = context?.assets
        val omidScript: String
        // If the measurement script asset cannot be read, the failure is logged and
        // UnsupportedOperationException is thrown, so nothing is loaded.
        try {
            val stream = assets?.open("visx/omsdk-v1.js")
            omidScript = stream.use { input ->
                val size: Int = input?.available()!!
                val buffer = ByteArray(size)
                val read = input!!.read(buffer)
                String(buffer, 0, read, Charsets.UTF_8)
            }
        } catch (e: IOException) {
            val message = "Omid resource not found. Exception:" + Log.getStackTraceString(e)
            Logger2.log(LogCategory.REMOTE_LOGGING, "OMSDKUtil", "OMSessionFailed : $message",
                LogLevel.INFO, "sendOMSDKImpression", this)
            throw UnsupportedOperationException("Omid resource not found", e)
        }
        htmlContent = ScriptInjector.injectScriptContentIntoHtml(omidScript, creative)
        val html = "" + htmlContent
        val userAgent = WebView(context!!).settings.userAgentString
        // loadDataWithBaseURL gives the creative an https origin for relative URLs and same-origin
        // rules.
        adView?.loadDataWithBaseURL("https://mobile-sdk-android.adkit.example", html, "text/html", "utf-8", null)
        Logger2.log(LogCategory.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager",
            "WebViewDidInit URL: https://mobile-sdk-android.adkit.example UserAgent: $userAgent",
            LogLevel.DEBUG, "setupAdView", this)
        setWebClients()
        if (closeEventRegion == null && !wasRefreshed) {
            closeEventRegion = CloseEventRegion(context)
            closeEventRegion?.setOnClickListener { view: View -> onCloseRegionClicked(this, view) }
        }
        if (closeEventRegion?.parent == null) {
            adContainer?.addAdView(closeEventRegion)
        }
        // The close control is placed top right for every ad, and enabled here only for
        // interstitials.
        AdBanner.setup(interstitial, this)
        AdBanner.setCorner(AdCorner.TOP_RIGHT, this)
        if (interstitial) {
            AdBanner.setCloseEnabled(true, this)
        }
        adContainer?.visibility = View.VISIBLE
        adView?.visibility = View.VISIBLE
        AdViewUtils.setViewSize(wrapperView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The external label is shown only when showAdLabel is set, overrideAdLabel has not run,
        // and the label is non-empty.
        if (showAdLabel) {
            if (!labelOverridden) {
                wrapperView?.let { wrapper: VisxContainerWrapperView ->
                    val label = advertisingLabel
                    if (label.isNotEmpty()) {
                        wrapper.setAdvertisingLabel(label)
                    } else {
                        Logger2.log("External Advertising Label is empty, will be ignored")
                    }
                }
            } else {
                Logger2.log("API or Creative is overriding Ad Label display")
            }
        }
        Logger2.log(LogCategory.CONSOLE_REMOTE_LOGGING, "VisxAdSDKManager",
            "AdViewInit AdUnitID: $adUnitId AdvertiserID: $advertiserId",
            LogLevel.DEBUG, "setupAdView", this)
    }

    /**
     * Does nothing while inactive. The first active call only clears firstLoad. Later calls with
     * bannerEnabled reset the effect to banner, re-measure the width from the anchor, drop the
     * understitial and its timer, and move the view back to y 0.
     */
    fun restartAdLoop() {
        if (!active) {
            return
        }
        if (bannerEnabled && !firstLoad) {
            updateEffect("banner")
            val width = ScreenUtil.getViewRect(context!!, anchorView).width()
            adWidthDp = ScreenUtil.pxToDp(width, context!!)
            UnderstitialHandler.remove(this)
            cancelTimer()
            adView?.y = 0.0f
        } else {
            firstLoad = false
        }
        // The previous load task is removed before a new AdLoadRetryTask is posted, so only one is
        // ever queued from here.
        uiHandler.removeMessages(0)
        if (pendingRunnable != null) {
            uiHandler.removeCallbacks(pendingRunnable!!)
        }
        pendingRunnable = AdLoadRetryTask(this)
        uiHandler.post(pendingRunnable!!)
        requestTriesLeft = 1
        // Resets the animation state to its initial values and resumes it if setupAdView had
        // suspended it.
        val animation: AnimationState? = animationState
        if (animation != null) {
            animation.lastState = "none"
            animation.isInitial = true
            animation.lastValue = -999
            animation.suspended = false
        }
    }
}
