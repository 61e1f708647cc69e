package com.obnevio.supernote.note.dialogs

import android.content.ClipData
import com.evernote.Evernote
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.util.SystemServices
import com.obnevio.eldaren.R

/**
 * Menu option that, for bookmark events only, logs the copy-link tracking key and puts the
 * bookmark URL on the clipboard as plain text.
 */
object CopyLinkMenuItem : DialogOption(R.string.copy_link, { note, _, event, trackExtension ->
    if (event is BookmarkEvent) {
        trackExtension?.invoke("bookmark_bottom_copylink")
        SystemServices.getClipboardManager(Evernote.getAppContext()).setPrimaryClip(ClipData.newPlainText("Bookmark link", event.url))
    }
})
