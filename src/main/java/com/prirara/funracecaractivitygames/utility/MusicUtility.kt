/*
 * Static player and path in the companion are shared by every instance, so each screen's
 * MusicUtility controls the same track. playMusic rebuilds the player only when the path changes
 * and otherwise resumes the current one; BaseActivity.onPause calls pauseMusic.
 */
package com.prirara.funracecaractivitygames.utility

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer

/** The click sound and the looping background music, both silent while muted. */
class MusicUtility(private val context: Context) {

    fun isMuted() = SharedPrefManager.getInstance(context).getBooleanByKey("is_muted")

    fun onSelection() {
        if (!isMuted())
            (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).playSoundEffect(AudioManager.FX_KEY_CLICK)
    }

    fun playMusic(path: String) {
        // The same path keeps the existing player, so returning to a screen resumes rather than
        // restarting the track.
        if (path != musicPath) {
            player?.release()
            player = null
            musicPath = path
            try {
                player = MediaPlayer().apply {
                    setDataSource(path)
                    isLooping = true
                    prepare()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // While muted the track is prepared but not started.
        if (!isMuted()) player?.start()
    }

    fun toggleMute() {
        SharedPrefManager.getInstance(context).setBooleanForKey("is_muted", !isMuted())
        // apply updates the in-memory preferences at once, so this read already sees the new
        // value.
        if (isMuted()) player?.pause() else player?.start()
    }

    companion object {
        private var player: MediaPlayer? = null
        private var musicPath: String? = null

        fun pauseMusic() {
            player?.pause()
        }
    }
}
