package com.evernote.audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

/**
 * Plays one audio uri at a time and shows it in [ui]. [looping] replays the audio instead of
 * ending it.
 */
class AudioPlayer(private val ui: AudioPlayerUI?, private val looping: Boolean) {

    private var mediaPlayer: MediaPlayer? = null
    private var paused = false

    /** Stops what plays and plays [uri]; errors of the data source are thrown to the caller. */
    fun play(context: Context, uri: Uri, title: String?) {
        stop()
        val player = MediaPlayer()
        mediaPlayer = player
        player.isLooping = looping
        player.setOnCompletionListener {
            if (!looping) ui?.onPlaybackComplete()
        }
        player.setDataSource(context, uri)
        player.prepare()
        player.start()
        ui?.showPlaying(title)
    }

    fun pause() {
        val player = mediaPlayer ?: return
        if (player.isPlaying) {
            player.pause()
            paused = true
        }
    }

    fun resume() {
        if (paused) {
            mediaPlayer?.start()
            paused = false
        }
    }

    fun stop() {
        mediaPlayer?.release()
        mediaPlayer = null
        paused = false
        ui?.hide()
    }

    fun release() {
        stop()
    }
}
