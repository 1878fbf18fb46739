/*
 * A thin wrapper over one private preferences file; every instance reads and writes the same file,
 * so a flag set through one is seen by all others.
 */
package com.prirara.funracecaractivitygames.utility

import android.content.Context

class SharedPrefManager private constructor(context: Context) {

    private val preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    /**
     * A missing key reads as false.
     */
    fun getBooleanByKey(key: String): Boolean = preferences.getBoolean(key, false)

    fun setBooleanForKey(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        fun getInstance(context: Context) = SharedPrefManager(context)
    }
}
