/*
 * Sends SDK messages to Android's Log, mostly under one fixed tag, with overloads that take a
 * caller-chosen tag. The category-based log writes to the console only for CONSOLE and then builds
 * an EventLabels set from the ad controller and the app name.
 */
package visx.sdk

import ad.controller.AdController
import android.util.Log
import app.util.AppNameProvider

object Logger2 {

    private const val SDK_TAG = "VISX_SDK --->"

    fun debug(msg: String){
        Log.d(SDK_TAG, msg)
    }

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun error(tag: String,  msg: String){
        Log.e(tag, msg)
    }

    fun error(msg: String) {
        Log.e(SDK_TAG, msg)
    }

    fun logException(msg: String, tr: Throwable) {
        Log.e(SDK_TAG, msg, tr)
    }

    // Logs the message with its level where the level has a log priority, then always logs the plain message.
    fun log(message: String, level: LogLevel) {
        // CRITICAL, ALERT and EMERGENCY match no branch, so they get no level-tagged line and only
        // the plain one below.
        when (level) {
            LogLevel.DEBUG -> Log.d(SDK_TAG, "$message Level: $level")
            LogLevel.INFO -> Log.i(SDK_TAG, "$message Level: $level")
            // NOTICE goes out at verbose priority, the lowest Android priority, even though its
            // severity is above INFO.
            LogLevel.NOTICE -> Log.v(SDK_TAG, "$message Level: $level")
            LogLevel.WARNING -> Log.w(SDK_TAG, "$message Level: $level")
            LogLevel.ERROR -> Log.e(SDK_TAG, "$message Level: $level")
            LogLevel.DEFAULT -> Log.i(SDK_TAG, "$message Level: $level")
            else -> {
            }
        }
        // Every level reaches this line. For example, DEBUG with "x" logs "x Level: DEBUG" at
        // debug priority and then "x" at info.
        Log.i(SDK_TAG, message)
    }

    fun log(logType: LogCategory, className: String, message: String, level: LogLevel, methodName: String, visxAdSDKManager:  AdController
    ) {
        // Other categories skip console output but still build the labels, so adUnitId and context
        // are read on every call.
        if (logType == LogCategory.CONSOLE)
            log(message, level)

        // The labels are collected but not sent anywhere.
        val eventLabels = EventLabels()
        eventLabels.putLabel("context", className)
        eventLabels.putLabel("adUnitId", visxAdSDKManager.adUnitId)

        val appName = AppNameProvider.getAppName(visxAdSDKManager.context)
        // A null app name is replaced by fixed fallback text, so the appName label is always set.
        eventLabels.putLabel("appName", appName ?: "App name could not be acquired")
    }

    fun log(msg: String) {
        Log.i(SDK_TAG, msg)
    }

    fun logInfo(tag: String, msg: String){
        Log.i(tag, msg)
    }

    fun logWarning(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun verbose(tag: String, msg: String){
        Log.v(tag, msg)
    }

    fun warn(msg: String) {
        Log.w(SDK_TAG, msg)
    }
}
