/*
 * Defines a catalogue of named events in which each entry pairs a fixed event name with a message
 * that starts out equal to it. The companion builds two lookup tables from those strings back to
 * the entry, so a string received from elsewhere can be turned into its entry by name or by
 * message. Both maps are filled once, from values(), when the companion is first used. Because the
 * maps and the message field are both writable, a later change by any caller alters what every
 * lookup returns.
 */
package visx.sdk

/**
 * eventName is fixed, but message is a var on a shared enum constant, so assigning it changes the
 * text every caller sees for the rest of the process.
 */
enum class LogSettings(val eventName: String, var message: String) {
    AD_REQUEST_STARTED("AdRequestStarted", "AdRequestStarted"),
    AD_RESPONSE_RECEIVED("AdResponseReceived", "AdResponseReceived"),
    AD_LOADING_FAILED("AdLoadingFailed", "AdLoadingFailed"),
    AD_LOADING_FINISHED("AdLoadingFinished", "AdLoadingFinished"),
    /**
     * Event names do not always repeat the constant name: AD_SIZE_CHANGE is keyed as SizeChange,
     * so searching either map for AD_SIZE_CHANGE returns null.
     */
    AD_SIZE_CHANGE("SizeChange", "SizeChange"),
    AD_EFFECT_CHANGE("EffectChange", "EffectChange"),
    AD_CLOSED("AdClosed", "AdClosed"),
    AD_CLICKED("AdClicked", "AdClicked"),
    AD_LANDING_PAGE_OPENED("LandingPageOpened", "LandingPageOpened"),
    /**
     * Likewise AD_LEFT_APP is keyed as AdLeftApplication; only Enum.valueOf accepts the constant
     * name itself.
     */
    AD_LEFT_APP("AdLeftApplication", "AdLeftApplication"),
    AD_RESUME_APP("AdResumeApplication", "AdResumeApplication"),
    AD_VIDEO_FINISHED("VideoFinished", "VideoFinished"),
    AD_INTERSTITIAL_WILL_BE_CLOSED("InterstitialWillBeClosed", "InterstitialWillBeClosed"),
    AD_INTERSTITIAL_CLOSED("InterstitialClosed", "InterstitialClosed"),
    MRAID_OPEN_SUCCESS("MraidOpenSuccess", "MraidOpenSuccess"),
    MRAID_OPEN_FAIL("MraidOpenFailed", "MraidOpenFailed"),
    LANDING_PAGE_SUCCESS("LandingPageSuccess", "LandingPageSuccess"),
    LANDING_PAGE_FAILED("LandingPageFailed", "LandingPageFailed"),
    MRAID_STORE_PICTURE_FAILED("MraidStorePictureFailed", "MraidStorePictureFailed"),
    MRAID_CREATE_CALENDAR_FAILED("MraidCreateCalenderFailed", "MraidCreateCalenderFailed"),
    MRAID_PLAY_VIDEO_STARTED("MraidPlayVideoStarted", "MraidPlayVideoStarted"),
    MRAID_PLAY_VIDEO_FINISHED("MraidPlayVideoFinished", "MraidPlayVideoFinished"),
    MRAID_PLAY_VIDEO_FAILED("MraidPlayVideoFailed", "MraidPlayVideoFailed"),
    MRAID_EXPAND_SUCCESS("MraidExpandSuccess", "MraidExpandSuccess"),
    MRAID_EXPAND_FAILED("MraidExpandFailed", "MraidExpandFailed"),
    MRAID_RESIZE_SUCCESS("MraidResizeSuccess", "MraidResizeSuccess"),
    MRAID_RESIZE_FAILED("MraidResizeFailed", "MraidResizeFailed"),
    MRAID_CUSTOM_CLOSE_FAILED("MraidCustomCloseFailed", "MraidCustomCloseFailed"),
    AUDIO_MANAGER_FAILED("AudioManagerFailed", "AudioManagerFailed"),
    AUDIO_MANAGER_CRASHED("AudioManagerCrashed", "AudioManagerCrashed"),
    WEB_VIEW_DID_INIT("WebViewDidInit", "WebViewDidInit"),
    WEB_VIEW_DID_FINISH_LOADING("WebViewDidFinishLoading", "WebViewDidFinishLoading"),
    WEB_VIEW_HAS_FAILED("WebViewHasFailed", "WebViewHasFailed"),
    WEB_VIEW_HAS_CRASHED("WebViewHasCrashed", "WebViewHasCrashed"),
    WEB_VIEW_DID_DEINIT("WebViewDidDeinit", "WebViewDidDeinit"),
    /**
     * Map keys are compared with equals and are case-sensitive, so JavaScriptBridgeNotFound finds
     * this entry while javascriptbridgenotfound does not.
     */
    WEB_VIEW_JS_BRIDGE_NOT_FOUND("JavaScriptBridgeNotFound", "JavaScriptBridgeNotFound"),
    VISX_VIDEO_FINISHED("VisxVideoFinished", "VisxVideoFinished"),
    VISX_VIDEO_CANCELED("VisxVideoCanceled", "VisxVideoCanceled"),
    VISX_VIDEO_MUTED("VisxVideoMuted", "VisxVideoMuted"),
    VISX_VIDEO_UNMUTED("VisxVideoUnmuted", "VisxVideoUnmuted"),
    VISX_MESSAGE_ABOVE_SUCCESS("VisxMessageAboveSuccess", "VisxMessageAboveSuccess"),
    VISX_MESSAGE_ABOVE_FAILED("VisxMessageAboveFailed", "VisxMessageAboveFailed"),
    VISX_MESSAGE_BELOW_SUCCESS("VisxMessageBelowSuccess", "VisxMessageBelowSuccess"),
    VISX_MESSAGE_BELOW_FAIL("VisxMessageBelowFailed", "VisxMessageBelowFailed"),
    VISX_MAX_SIZE_VIOLATION("VisxMaxSizeViolation", "VisxMaxSizeViolation"),
    VISX_ON_SCROLL_ENABLE_SUCCESS("VisxOnScrollEnableSuccess", "VisxOnScrollEnableSuccess"),
    VISX_ON_SCROLL_ENABLE_FAILED("VisxOnScrollEnableFailed", "VisxOnScrollEnableFailed"),
    OM_INITIALIZED("OMInitialized", "OMInitialized"),
    OM_SESSION_STARTED("OMSessionStarted", "OMSessionStarted"),
    OM_SESSION_STOPPED("OMSessionStopped", "OMSessionStopped"),
    OM_SESSION_FAILED("OMSessionFailed", "OMSessionFailed"),
    OM_CONTEXT_FAILED("OMContextFailed", "OMContextFailed"),
    OM_PARTNER_UNKNOWN("OMPartnerUnknown", "OMPartnerUnknown"),
    OM_CONFIG_FAILED("OMConfigurationFailed", "OMConfigurationFailed"),
    /**
     * AD_RENDER_FAILED is keyed by the longer text AdRenderingFailedWithException in both maps, as
     * long as its message has not been reassigned.
     */
    AD_RENDER_FAILED("AdRenderingFailedWithException", "AdRenderingFailedWithException"),
    AD_VIEW_FAILED("AdViewFailedWithException", "AdViewFailedWithException"),
    AD_VIEW_EXPIRED("AdViewHasExpired", "AdViewHasExpired"),
    AD_VIEW_INIT("AdViewInit", "AdViewInit"),
    AD_VIEW_ADDED("AdViewAdded", "AdViewAdded"),
    AD_VIEW_DEINIT("AdViewDeinit", "AdViewDeinit"),
    AD_VIEW_CRASHED("AdViewCrashed", "AdViewCrashed"),
    HB_DISABLED("HeaderBiddingDisabled", "HeaderBiddingDisabled"),
    HB_NO_PRICE("HeaderBiddingNoPrice", "HeaderBiddingNoPrice"),
    HB_NO_CURRENCY("HeaderBiddingNoCurrency", "HeaderBiddingNoCurrency"),
    INTERSTITIAL_FAILED("InterstitialFailed", "InterstitialFailed"),
    INTERSTITIAL_CALLED("InterstitialAlreadyCalled", "InterstitialAlreadyCalled"),
    INTERSTITIAL_INTERRUPTED("InterstitialInterrupted", "InterstitialInterrupted"),
    UNDERSTITIAL_EFFECT_SUCCESS("UnderstitialEffectSuccess", "UnderstitialEffectSuccess"),
    UNDERSTITIAL_EFFECT_FAILED("UnderstitialEffectFailed", "UnderstitialEffectFailed"),
    STICKY_EFFECT_SUCCESS("StickyEffectSucces", "StickyEffectSucces"),
    STICKY_EFFECT_FAILED("StickyEffectFailed", "StickyEffectFailed"),
    BRANDED_TAKEOVER_EFFECT_SUCCESS("BrandedTakeoverSuccess", "BrandedTakeoverSuccess"),
    BRANDED_TAKEOVER_EFFECT_FAILED("BrandedTakeoverFailed", "BrandedTakeoverFailed"),
    LAYOUT_CONSTRAINT_VIOLATION("LayoutConstraintViolation", "LayoutConstraintViolation"),
    WRAPPER_CONSTRAINT_VIOLATION("WrapperConstraintViolation", "WrapperConstraintViolation"),
    UI_THREAD_NULL_POINTER("UIThreadNullException", "UIThreadNullException"),
    VIEWABLE_STATE_VIOLATION("ViewableStateViolation", "ViewableStateViolation"),
    ANCHOR_VIEW_NOT_FOUND("AnchorViewNotFound", "AnchorViewNotFound"),
    CLOSE_BUTTON_FAILED("CloseButtonFailed", "CloseButtonFailed"),
    /**
     * The semicolon closes the entry list after the trailing comma, and it is required because a
     * companion object follows.
     */
    ;

    companion object {
        /**
         * Both maps are public and mutable, so a change made by any caller is seen by every later
         * lookup. Every entry has its own name and message, so each key finds one entry.
         */
        val eventsByName: MutableMap<String, LogSettings> = HashMap()
        /**
         * This map keeps the message each entry had when the companion was initialised. If message
         * is reassigned afterwards, a lookup by the new text returns null while the old text still
         * finds the entry.
         */
        val eventsByMessage: MutableMap<String, LogSettings> = HashMap()

        /**
         * Runs once, on first use of the companion; by then every entry has been constructed, so
         * values() yields all of them in declaration order.
         */
        init {
            for (e in values()) {
                // A string that is not a key makes get return null. A put with an existing key
                // would replace the earlier entry.
                eventsByName[e.eventName] = e
                eventsByMessage[e.message] = e
            }
        }
    }
}
