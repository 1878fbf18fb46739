/*
 * Receives the expansion downloader's broadcasts and hands them to the library, which decides
 * whether AppDownloaderService must run.
 */
package com.prirara.funracecaractivitygames.expansion

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller

/** The downloader's alarm receiver: starts AppDownloaderService when the expansion files still need fetching. */
class DownloaderServiceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, AppDownloaderService::class.java)
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
    }
}
