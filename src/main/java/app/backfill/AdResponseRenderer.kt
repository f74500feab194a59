/*
 * Loads the mediation adapter for a parsed backfill response. Construction runs loadMediation,
 * which keeps only entries whose class loads through reflection. initMediation then picks the
 * entry at currentMediationIndex, creates it as an InterstitialAd2, merges the controller's extra
 * parameters into the entry and calls load with a TrackingReporter. Failures are reported to
 * internalActionTracker.onAdLoadingFailed and to the remote log. currentMediationIndex sits in the
 * companion object, so all renderers share it.
 */
package app.backfill

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import ad.controller.AdController
import app.ad.tracker.AdErrorType
import app.ad.tracker.InternalActionTrackerImpl
import app.info.AppInfo
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import tracking.TrackingReporter
import mediation.InterstitialAd2
import model.AdResponse
import model.MediationEntry
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2
import org.json.JSONException

class AdResponseRenderer(
    val backfillingResponse: AdResponse,
    val visxAdSDKManager: AdController,
    val internalActionTracker: InternalActionTrackerImpl,
    actionTracker: ActionTracker
) {
    /**
     * Entries that passed filterAvailableAdapters, in response order; initMediation indexes into
     * this list, not into the response's own list.
     */
    val mediationList: MutableList<MediationEntry> = ArrayList()
    /**
     * Set to the created adapter just before its load call; stays null when no adapter was
     * created.
     */
    var interstitialAd: InterstitialAd2? = null
    val trackingReporter = TrackingReporter(
        internalActionTracker, actionTracker,
        visxAdSDKManager
    )

    /**
     * Must stay below mediationList and trackingReporter: Kotlin runs initializers in declaration
     * order, and loadMediation uses both.
     */
    init {
        if (!isMediationDisabled) {
            loadMediation(visxAdSDKManager.currentContext())
        } else {
            Logger2.warn("Mediation disabled from RemoteConfig")
        }
    }

    class FallbackChecker {
        /**
         * Returns true when the text is "{}", when parsing yields no mediation entries, or when
         * parsing throws; for example a mediation array whose only entry fails to parse gives an
         * empty list and so true.
         */
        fun isFallbackEmpty(fallback: String, visxAdSDKManager: AdController): Boolean {
            try {
                val response = AdResponseParser.parseBackfillingResponse(fallback)
                return fallback == "{}" || response.mediation == null || response.mediation.isEmpty()
            } catch (e: JSONException) {
                e.printStackTrace()
                Logger2.log(
                    LogCategory.CONSOLE_REMOTE_LOGGING,
                    TAG,
                    e.message ?: "",
                    LogLevel.WARNING,
                    "isFallbackEmpty()",
                    visxAdSDKManager
                )
            }
            return true
        }
    }

    // Mediation is never switched off remotely here.
    val isMediationDisabled: Boolean
        get() = false

    /**
     * Filtering errors are only logged; initMediation still runs, and with an empty list it
     * reports that there is no ad.
     */
    fun loadMediation(context: Context?) {
        try {
            val mediationList = backfillingResponse.mediation
            if (mediationList != null) {
                filterAvailableAdapters(mediationList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.logException("BackfillingResponse parsing issue: ", e)
        }
        initMediation(context)
    }

    /**
     * Probes each entry: the class is looked up without initialising it and, if it implements
     * InterstitialAd2, one instance is built and thrown away to prove it can be constructed. A
     * class that loads but is not an InterstitialAd2 still counts as found. Null entries are
     * skipped, and each failing entry sends its own loading failure through reportError.
     */
    fun filterAvailableAdapters(mediationList: List<MediationEntry?>) {
        for (i in mediationList.indices) {
            if (mediationList[i] == null) {
                Logger2.warn("Mediation Adapter in Mediation List on position $i is NULL")
            } else {
                var classFound = false
                try {
                    val adapterClass = loadAdapterClass(
                        buildClassName(
                            mediationList[i]!!.packageName,
                            mediationList[i]!!.className
                        )
                    )
                    if (InterstitialAd2::class.java.isAssignableFrom(adapterClass)) {
                        adapterClass.newInstance()
                    }
                    classFound = true
                } catch (ie: InstantiationException) {
                    reportError(" InstantiationException: $ie", "isClassFound()")
                } catch (iae: IllegalAccessException) {
                    reportError(" IllegalAccessException: $iae", "isClassFound()")
                } catch (cnf: ClassNotFoundException) {
                    reportError(" ClassNotFoundException: $cnf", "isClassFound()")
                }
                if (classFound) {
                    this.mediationList.add(mediationList[i]!!)
                } else {
                    Logger2.warn(
                        "Class for package: " + mediationList[i]!!.packageName +
                            " with className " + mediationList[i]!!.className + " not found"
                    )
                }
            }
        }
    }

    /**
     * Only acts when the entry has parameters and the controller has extraParams: the wrapper
     * fields, ad unit id, app version and package name are written into the controller's map, then
     * all of it is copied into the entry's parameters, replacing keys the response already set. A
     * failed version or package lookup is logged and that key is not written.
     */
    fun addMediationParams(adapter: MediationEntry) {
        if (adapter.parameters != null) {
            val extraParams = visxAdSDKManager.extraParams
            if (extraParams != null) {
                extraParams["wrapperType"] = "visx_sdk_android"
                extraParams["wrapperVersion"] = "3.2.0"
                extraParams["auid"] = visxAdSDKManager.adUnitId
                try {
                    extraParams["app_ver"] = AppInfo.getVersionName(visxAdSDKManager.context)
                } catch (nfe: PackageManager.NameNotFoundException) {
                    val msg = "App version cannot be obtained for mediation parameter -> " + nfe.message
                    Logger2.error("VISX-SDK", msg)
                }
                try {
                    extraParams["bi"] = AppInfo.getPackageName(visxAdSDKManager.context!!)
                } catch (nfe: PackageManager.NameNotFoundException) {
                    val msg = "App package cannot be obtained for mediation parameter -> " + nfe.message
                    Logger2.error("VISX-SDK", msg)
                }
                adapter.parameters.putAll(extraParams)
            }
        }
    }

    /**
     * Used when the adapter class loads but is not an InterstitialAd2.
     */
    fun reportClassNotFound() {
        internalActionTracker.onAdLoadingFailed(
            "VIS.X: Mediation object received, but the class is not found in your project. Please get in touch with Acme for additional support.",
            AdErrorType.MEDIATION_CLASS_NOT_FOUND.code,
            true
        )
        Logger2.log(
            LogCategory.CONSOLE_REMOTE_LOGGING, TAG,
            "VIS.X: Mediation object received, but the class is not found in your project. Please get in touch with Acme for additional support.",
            LogLevel.WARNING, "initMediation()", visxAdSDKManager
        )
    }

    /**
     * The tracker always gets the fixed class-not-found message and code; errorMessage and
     * functionName reach only the log.
     */
    fun reportError(errorMessage: String, functionName: String) {
        internalActionTracker.onAdLoadingFailed(
            "VIS.X: Mediation object received, but the class is not found in your project. Please get in touch with Acme for additional support.",
            AdErrorType.MEDIATION_CLASS_NOT_FOUND.code,
            true
        )
        Logger2.log(
            LogCategory.CONSOLE_REMOTE_LOGGING,
            TAG,
            errorMessage,
            LogLevel.WARNING,
            functionName,
            visxAdSDKManager
        )
    }

    /**
     * Passes false for initialisation, so static initialisers run only when newInstance is first
     * called.
     */
    private fun loadAdapterClass(name: String): Class<*> {
        return Class.forName(name, false, AdResponseRenderer::class.java.classLoader)
    }

    /**
     * Returns the empty string if either part is null or empty, which Class.forName then rejects
     * with ClassNotFoundException; for example "com.ads" and "Adapter" give "com.ads.Adapter".
     */
    fun buildClassName(classPackage: String?, className: String?): String {
        if (TextUtils.isEmpty(classPackage) || TextUtils.isEmpty(className)) {
            Logger2.warn("Class package and/or className null or empty | classPackage value: $classPackage className value: $className")
            return ""
        }
        return "$classPackage.$className"
    }

    /**
     * Uses the filtered entry at currentMediationIndex; when the index is past the end it is reset
     * to 0 and a no-ad failure is reported. For example, with two entries and index 2, nothing
     * loads and the index becomes 0. This code never advances the index.
     */
    fun initMediation(context: Context?) {
        val usedAdapter: MediationEntry?
        if (mediationList.size > currentMediationIndex) {
            usedAdapter = mediationList[currentMediationIndex]
        } else {
            currentMediationIndex = 0
            usedAdapter = null
        }
        if (usedAdapter != null) {
            try {
                if (usedAdapter.className != null) {
                    Logger2.log(LogCategory.REMOTE_LOGGING, TAG, usedAdapter.className, LogLevel.DEBUG, "initMediation()", visxAdSDKManager)
                }
                val adapterClass = loadAdapterClass(buildClassName(usedAdapter.packageName, usedAdapter.className))
                // A class that is not an InterstitialAd2 gives null here and leads to
                // reportClassNotFound.
                val adapter: Any? =
                    if (InterstitialAd2::class.java.isAssignableFrom(adapterClass)) adapterClass.newInstance() else null
                if (adapter is InterstitialAd2) {
                    // Parameters are merged before load so the adapter receives them, and
                    // interstitialAd is set first so the field already refers to the adapter while
                    // load runs.
                    addMediationParams(usedAdapter)
                    interstitialAd = adapter
                    adapter.load(usedAdapter.parameters, context, trackingReporter)
                } else {
                    reportClassNotFound()
                }
            } catch (ie: InstantiationException) {
                reportError(" InstantiationException: $ie", "initMediation()")
            } catch (iae: IllegalAccessException) {
                reportError(" IllegalAccessException: $iae", "initMediation()")
            } catch (cnf: ClassNotFoundException) {
                reportError(" ClassNotFoundException: $cnf", "initMediation()")
            }
        } else {
            internalActionTracker.onAdLoadingFailed(
                "VIS.X: Mediation was activated, but there is no ad to show.",
                AdErrorType.MEDIATION_NO_AD.code,
                true
            )
            Logger2.log(
                LogCategory.CONSOLE_REMOTE_LOGGING,
                TAG,
                "VIS.X: Mediation was activated, but there is no ad to show.",
                LogLevel.DEBUG,
                "initMediation()",
                visxAdSDKManager
            )
        }
    }

    companion object {
        private const val TAG: String = "BackfillingMediationHandler"
        /**
         * Shared by all instances and never incremented in this class.
         */
        var currentMediationIndex = 0
        val fallbackChecker = FallbackChecker()
    }
}
