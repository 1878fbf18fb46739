/*
 * View helpers that load images, backgrounds and fonts from files of the downloaded content, plus
 * a mute toggle and manifest-driven title styling.
 */
package com.prirara.funracecaractivitygames.utility

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prirara.funracecaractivitygames.helper.AssetsHelper
import com.prirara.funracecaractivitygames.helper.Styles
import com.prirara.funracecaractivitygames.models.TitleStyle

fun ImageView.setImageFromFile(path: String) {
    // decodeFile gives null for a missing or unreadable file, which clears the image.
    setImageBitmap(BitmapFactory.decodeFile(path))
}

fun View.setBackgroundFromFile(path: String?) {
    background = BitmapDrawable(resources, BitmapFactory.decodeFile(path))
}

/** Shows the muted or unmuted image; a tap switches muting, with the music. */
fun ImageView.setForMuteImage(context: Context) {
    val music = MusicUtility(context)
    setImageFromFile(AssetsHelper(context).fileDirectoryPath() + "Assets/" + if (music.isMuted()) "mute.png" else "unmute.png")
    setOnClickListener {
        music.toggleMute()
        // Re-running picks the new image and installs a fresh listener bound to the new state.
        setForMuteImage(context)
    }
}

fun TextView.setStyle(text: String, style: TitleStyle) {
    this.text = text
    // Color.parseColor throws on a colour string it does not recognise.
    style.color?.let { setTextColor(Color.parseColor(it)) }
    // textSize is set in scaled pixels.
    style.size?.let { textSize = it }
    // A font that fails to load leaves the current typeface.
    style.font?.let { font -> Styles().fontStyle(font, context)?.let { typeface = it } }
}
