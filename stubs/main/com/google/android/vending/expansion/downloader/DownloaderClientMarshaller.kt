/*
 * Stand-in for the DownloaderClientMarshaller of Google's APK expansion downloader library, which no
 * registry here serves: starts the app's downloader service, whose licence check decides.
 */
package com.google.android.vending.expansion.downloader

import android.content.Context
import android.content.Intent

object DownloaderClientMarshaller {
    const val DOWNLOAD_REQUIRED = 2

    fun startDownloadServiceIfRequired(context: Context, intent: Intent, serviceClass: Class<*>): Int {
        context.startService(Intent(context, serviceClass))
        return DOWNLOAD_REQUIRED
    }
}
