package com.prirara.funracecaractivitygames.activities

import android.app.Application
import android.os.SystemClock

class App : Application() {

    /** When the user last touched a form field, in elapsed-realtime milliseconds. */
    var lastInteraction = 0L
        private set

    fun onUserInteracted() {
        lastInteraction = SystemClock.elapsedRealtime()
    }
}
