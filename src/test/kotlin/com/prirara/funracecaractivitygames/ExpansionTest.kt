/*
 * Checks under Robolectric that a broadcast to DownloaderServiceBroadcastReceiver starts
 * AppDownloaderService, and that this service stops itself after it is created and sent one start
 * command, because the licence is refused.
 */
package com.prirara.funracecaractivitygames

import android.content.Intent
import android.os.Looper
import com.prirara.funracecaractivitygames.expansion.AppDownloaderService
import com.prirara.funracecaractivitygames.expansion.DownloaderServiceBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpansionTest {

    @Test
    fun alarmStartsTheDownloaderServiceWhichStopsOnTheRefusedLicence() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(app, DownloaderServiceBroadcastReceiver::class.java))
        // The broadcast is only delivered when the main looper is idled, so the started service
        // can be read only after this.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(AppDownloaderService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(AppDownloaderService::class.java, started).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
