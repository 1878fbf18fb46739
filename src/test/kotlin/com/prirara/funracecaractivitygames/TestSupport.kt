package com.prirara.funracecaractivitygames

import android.app.Application
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Runs the main looper until the condition holds: downloads, unzips and calls post to it from other threads. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Leaves the stub content in filesDir as a finished first start does; the host gives its MediaPlayer the music's info. */
fun installContent(): Application {
    val app = RuntimeEnvironment.getApplication()
    File("stubs/content").copyRecursively(app.filesDir, overwrite = true)
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.filesDir.absolutePath + "/Assets/music.wav"), ShadowMediaPlayer.MediaInfo(1000, 0))
    return app
}

private val digitWords = listOf(R.string.zero, R.string.one, R.string.two, R.string.three, R.string.four,
    R.string.five, R.string.six, R.string.seven, R.string.eight, R.string.nine)
private val keys = listOf(R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9)

/** The code that the parental lock's hint spells out in words. */
fun lockCode(dialog: Dialog): String {
    val words = digitWords.map { dialog.context.getString(it) }
    return dialog.findViewById<TextView>(R.id.hint).text.split(", ").joinToString("") { words.indexOf(it).toString() }
}

fun typeCode(dialog: Dialog, code: String) = code.forEach { dialog.findViewById<View>(keys[it - '0']).performClick() }
