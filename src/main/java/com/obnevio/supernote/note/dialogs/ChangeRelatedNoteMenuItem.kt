/*
 * Menu option for link menu events that logs a tracking key and, when a note fragment exists,
 * changes the related note to the parsed link href.
 */
package com.obnevio.supernote.note.dialogs

import android.net.Uri
import com.evernote.android.ce.event.LinkMenuEvent
import com.obnevio.eldaren.R
import space.NoteAccessHelper

object ChangeRelatedNoteMenuItem : DialogOption(R.string.change_related_note, { note, _, event, trackExtension ->
    if (event is LinkMenuEvent) {
        trackExtension?.invoke("associatednotes_bottom_editor")
        if (note != null) {
            NoteAccessHelper.changeRelatedNote(Uri.parse(event.href))
        }
    }
})
