/*
 * Counts started activities through registered lifecycle callbacks. When the count drops to zero,
 * every listener gets onAppWillPause and then onAppPaused. Activity pause and resume come from
 * handleActivityPause and handleActivityResume, not from the callbacks. init must run first.
 */
package com.taltator.addapptr.internal.module

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells listeners when the app leaves the foreground and when the app's activity pauses or resumes.
 */
internal object LifecycleHelper {
    interface Listener {
        fun onAppWillPause()
        fun onAppPaused()
        fun onActivityPause()
        fun onActivityResume()
    }

    private val listeners = mutableListOf<Listener>()
    /**
     * Clamped to zero on stop, so an activity that started before init cannot drive the count
     * negative.
     */
    private var startedActivities = 0
    private var registeredApplication: Application? = null

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            startedActivities++
        }

        override fun onActivityStopped(activity: Activity) {
            startedActivities--
            if (startedActivities <= 0) {
                startedActivities = 0
                // Each pass iterates over a copy, so a listener may remove itself. All listeners
                // get the first call before any gets the second.
                listeners.toList().forEach { it.onAppWillPause() }
                listeners.toList().forEach { it.onAppPaused() }
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    fun init(application: Application) {
        // Calling init again moves the callbacks to the new application instead of registering
        // them twice.
        registeredApplication?.unregisterActivityLifecycleCallbacks(callbacks)
        registeredApplication = application
        startedActivities = 0
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun handleActivityPause() {
        listeners.toList().forEach { it.onActivityPause() }
    }

    fun handleActivityResume() {
        listeners.toList().forEach { it.onActivityResume() }
    }
}
