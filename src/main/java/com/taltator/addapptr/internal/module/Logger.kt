/*
 * Writes log lines through android.util.Log under one fixed tag, each prefixed with the simple
 * name of the caller's class, so callers pass `this` or a Class object; isLoggable lets them skip
 * building a message when the tag's level is off.
 */
package com.taltator.addapptr.internal.module

import android.util.Log

/**
 * Log output of the mediation SDK under one tag; each message starts with the caller's class name.
 */
internal object Logger {
    private const val TAG = "MediationSDK"

    @JvmStatic
    fun isLoggable(level: Int): Boolean = Log.isLoggable(TAG, level)

    @JvmStatic
    fun v(caller: Any, message: String) {
        Log.v(TAG, prefix(caller) + message)
    }

    @JvmStatic
    fun d(caller: Any, message: String) {
        Log.d(TAG, prefix(caller) + message)
    }

    @JvmStatic
    @JvmOverloads
    fun w(caller: Any, message: String, t: Throwable? = null) {
        Log.w(TAG, prefix(caller) + message, t)
    }

    @JvmStatic
    @JvmOverloads
    fun e(caller: Any, message: String, t: Throwable? = null) {
        Log.e(TAG, prefix(caller) + message, t)
    }

    /**
     * A Class argument names itself rather than "Class": Logger.d(Foo::class.java, "x") and
     * Logger.d(aFoo, "x") both log "Foo: x".
     */
    private fun prefix(caller: Any) = ((caller as? Class<*>) ?: caller.javaClass).simpleName + ": "
}
