package com.evernote.audio

import android.content.Context
import android.net.Uri

/** Controls the playing of a note's audio. */
interface AudioController {
    fun play(context: Context, uri: Uri, title: String?)

    fun pause()

    fun resume()

    fun stop()

    fun release()
}
