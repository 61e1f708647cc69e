package com.evernote.android.media.processor

import android.net.Uri

/** Turns a media [Uri] into the file path it stands for. */
interface MediaPathResolver {
    fun resolve(uri: Uri): String
}
