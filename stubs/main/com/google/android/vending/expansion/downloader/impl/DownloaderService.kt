/*
 * Stand-in for the DownloaderService of Google's APK expansion downloader library, which no registry
 * here serves. It takes the app's licence key, salt and alarm receiver; its licence check stands for
 * Google Play's licence server and always refuses, so it downloads nothing and stops.
 */
package com.google.android.vending.expansion.downloader.impl

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

abstract class DownloaderService : Service() {

    abstract fun getPublicKey(): String

    abstract fun getSALT(): ByteArray

    abstract fun getAlarmReceiverClassName(): String

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("DownloaderService", "Licence refused (key of ${getPublicKey().length} chars, salt of ${getSALT().size} bytes, " +
                "alarms to ${getAlarmReceiverClassName()}): no expansion files are downloaded")
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
