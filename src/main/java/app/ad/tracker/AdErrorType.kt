/*
 * Lists the SDK's ad error kinds, each with a message, numeric code, category type and short
 * description, and builds reverse-lookup maps over all four fields. Codes are grouped by category:
 * 1xx network request, 2xx network response, 3xx mediation, 4xx rendering and 5xx ad lifetime.
 * InternalActionTrackerImpl finds entries by their exact message text and passes message and code
 * on to onAdLoadingFailed.
 */
package app.ad.tracker

enum class AdErrorType(val message: String, val code: Int, val type: String, val description: String) {

    /**
     * Code -1 lies outside the numbered category ranges.
     */
    GENERIC_ERROR(
        "", -1, "Network / Request", "Generic error"
    ),

    AD_REQUEST_EXCEPTION(
        "VIS.X: Ad request has failed due to an exception. " +
                "See stack trace for additional information.", 100,
        "Network / Request", "Request failed with uncaught exception"
    ),

    AD_REQUEST_TIMEOUT(
        "VIS.X: Ad was requested, but did not receive respond in time." +
                " Check the network connection and try again.", 101,
        "Network / Request", "Request has timed out"
    ),

    /**
     * InternalActionTrackerImpl reports a null ad server response with this entry, as a non-fatal
     * failure.
     */
    AD_REQUEST_SERVER_ISSUE(
        "VIS.X: Ad was requested, but server has responded" +
                " with HTTP Status Code 5xx. Try again later.", 102,
        "Network / Request", "Request is giving 5xx"
    ),

    AD_REQUEST_BAD_RESPONSE(
        "VIS.X: Ad was requested, but server has responded with HTTP Status" +
                " Code 4xx. Please ensure proper integration and try again. If this error remains," +
                " get in touch with YOC to validate your integration.", 103,
        "Network / Request", "Request is giving 4xx"
    ),

    /**
     * InternalActionTrackerImpl uses this message for a response whose content type is not
     * recognised, reported as fatal.
     */
    AD_RESPONSE_EXCEPTION(
        "VIS.X: Ad response has failed due to an exception." +
                " See stack trace for additional information.", 200,
        "Network / Response", "Response failed with uncaught exception"
    ),

    /**
     * Used when parsing a JSON ad response throws JSONException, reported as non-fatal.
     */
    INVALID_JSON(
        "VIS.X: Ad response contains malformed JSON." +
                " Get in touch with YOC to validate your integration.", 201,
        "Network / Response", "Ad Response contains malformed JSON"
    ),

    /**
     * InternalActionTrackerImpl looks this message up with a non-null assertion, so its text must
     * stay identical to the literal used there.
     */
    NO_AD(
        "VIS.X: There is no ad to show. If available, mediation will be initiated.", 202,
        "Network / Response", "Ad Response has no ad to deliver "
    ),

    MEDIATION_EXCEPTION(
        "VIS.X: Mediation has failed due to an exception." +
                " See stack trace for additional information", 300,
        "Mediation", "Mediation has failed with uncaught exception"
    ),

    MEDIATION_TIMEOUT(
        "Mediation partner has a timeout", 301,
        "Mediation", "VIS.X: Mediation Partner did not receive respond in time and will be skipped."
    ),

    MEDIATION_CLASS_NOT_FOUND(
        "VIS.X: Mediation object received, but the class is not found in your project." +
                " Please get in touch with YOC for additional support.", 302,
        "Mediation", "Mediation Received, but Adapter missing"
    ),

    MEDIATION_NO_AD(
        "VIS.X: Mediation was activated, but there is no ad to show.", 303,
        "Mediation", "Mediation Waterfall ended with NoAd"
    ),

    AD_RENDERING_EXCEPTION(
        "VIS.X: Initiating the AdView and / or WebView has failed due to an exception." +
                " See stack trace for additional information.", 400,
        "Rendering", "Rendering Failed with uncaught exception"
    ),

    AD_VIEW_EXCEPTION(
        "VIS.X: VisxAdView and / or WebView has crashed " +
                "due to an exception. See stack trace for additional information.", 500,
        "LifeTime", "The AdView or WebView has crashed uncaught exception"
    ),

    AD_VIEW_EXPIRED(
        "VIS.X: Ad has been rendered but impression is already expired. " +
                "Please make sure to display called ads within expiration timeout. " +
                "Get in touch with YOC additional support.",
        501, "LifeTime", "Impression expired"
    ),

    INTERSTITIAL_INTERRUPTED(
        "VIS.X: Interstitial started to be loaded, but was was interrupted to finish properly.",
        503, "LifeTime", "Interstitial is loading into an Activity, " +
                "but the Activity is destroyed before Creative is displayed."
    ),
    ;

    companion object {
        /**
         * Keys must match a message exactly, including spaces and punctuation; a lookup with any
         * other text returns null.
         */
        val byMessage = mutableMapOf<String, AdErrorType>()
        /**
         * Several entries share a type, so each later one overwrites the earlier:
         * byType["Mediation"] ends as MEDIATION_NO_AD, byType["Network / Request"] as
         * AD_REQUEST_BAD_RESPONSE and byType["LifeTime"] as INTERSTITIAL_INTERRUPTED.
         */
        val byType = mutableMapOf<String, AdErrorType>()
        val byDescription = mutableMapOf<String, AdErrorType>()
        /**
         * Every code is distinct, so each maps to one entry, e.g. byCode[202] gives NO_AD; an
         * unknown code gives null.
         */
        val byCode = mutableMapOf<Int, AdErrorType>()

        /**
         * Runs once, when the companion is first initialised, in declaration order from values();
         * that order decides which entry wins in byType.
         */
        init {
            values().forEach {
                byMessage[it.message] = it
                byType[it.type] = it
                byDescription[it.description] = it
                byCode[it.code] = it
            }
        }
    }
}
