package com.obnevio.supernote.note.dialogs

import com.evernote.Evernote
import com.evernote.util.SystemServices

/**
 * Pastes the clipboard's text into the block; enabled only in edit mode.
 */
object PasteOption : DialogOption(android.R.string.paste, { _, dispatcher, _, _ ->
    val clip = SystemServices.getClipboardManager(Evernote.getAppContext()).primaryClip
    if (clip != null && clip.itemCount > 0) {
        dispatcher?.paste(clip.getItemAt(0).coerceToText(Evernote.getAppContext()).toString())
    }
})
