package com.evernote.audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

/**
 * Plays one audio uri at a time and shows it in [ui]. [looping] replays the audio instead of
 * ending it.
 */
open class AudioPlayer(private val ui: AudioPlayerUI?, private val looping: Boolean) : AudioController {

    private var mediaPlayer: MediaPlayer? = null
    private var paused = false

    /** Stops what plays and plays [uri]; errors of the data source are thrown to the caller. */
    override fun play(context: Context, uri: Uri, title: String?) {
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

    override fun pause() {
        val player = mediaPlayer ?: return
        if (player.isPlaying) {
            player.pause()
            paused = true
        }
    }

    override fun resume() {
        if (paused) {
            mediaPlayer?.start()
            paused = false
        }
    }

    override fun stop() {
        mediaPlayer?.release()
        mediaPlayer = null
        paused = false
        ui?.hide()
    }

    override fun release() {
        stop()
    }
}
