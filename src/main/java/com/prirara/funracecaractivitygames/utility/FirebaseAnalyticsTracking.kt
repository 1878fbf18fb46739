package com.prirara.funracecaractivitygames.utility

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Logs the trail of screens the user has opened, as one event with the trail as its parameter. */
object FirebaseAnalyticsTracking {

    private val screens = ArrayList<String>()

    fun screenTracking(eventName: String, item: String, add: Boolean, firebaseAnalytics: FirebaseAnalytics?) {
        if (add) screens.add(item)
        firebaseAnalytics?.logEvent(eventName, Bundle().apply { putString("hierarchy", screens.joinToString(" > ")) })
    }

    fun removeLastItem() {
        if (screens.isNotEmpty()) screens.removeAt(screens.size - 1)
    }
}
