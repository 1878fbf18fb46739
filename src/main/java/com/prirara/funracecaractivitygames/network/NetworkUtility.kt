/*
 * True only when there is an active network that reports itself connected; no active network gives
 * false.
 */
package com.prirara.funracecaractivitygames.network

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtility {

    @Suppress("DEPRECATION")
    fun isConnectedToNetwork(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
