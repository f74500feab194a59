package com.taltator.addapptr.internal.module

/**
 * Time since the SDK was first started on this device.
 */
internal object InitialInstallManager {
    private const val KEY = "aatkit_initial_install_time"
    private var installTime = 0L

    fun init() {
        // On the first start the current time is stored. A missing or non-numeric value is
        // replaced the same way.
        installTime = SharedPreferencesHelper.read(KEY, null)?.toLongOrNull() ?: System.currentTimeMillis().also {
            SharedPreferencesHelper.write(KEY, it.toString())
        }
    }

    /**
     * Before init, installTime is 0, so this returns the current epoch time.
     */
    fun getTimeFromInstall(): Long = System.currentTimeMillis() - installTime
}
