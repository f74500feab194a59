/*
 * Wraps one private SharedPreferences file of strings; init must run first, since before it read
 * returns defaultValue and write and remove do nothing.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's own preferences file.
 */
internal object SharedPreferencesHelper {
    private var preferences: SharedPreferences? = null

    fun init(context: Context) {
        preferences = context.getSharedPreferences("aatkit_preferences", Context.MODE_PRIVATE)
    }

    fun read(key: String, defaultValue: String?): String? = preferences?.getString(key, defaultValue) ?: defaultValue

    fun write(key: String, value: String) {
        // apply() saves in the background, but the new value is readable at once.
        preferences?.edit()?.putString(key, value)?.apply()
    }

    fun remove(key: String) {
        preferences?.edit()?.remove(key)?.apply()
    }
}
