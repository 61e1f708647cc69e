/*
 * Handles only attachment menu events; other and null events are ignored. It logs an audio or
 * video rename click, then asks the fragment to insert the attachment using its hash, reference
 * and filename. The dispatcher is not used.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeTypes
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

object RenameHandler : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?) -> Unit {
    override fun invoke(
        fragment: SuperNoteFragment?,
        dispatcher: CeCommandDispatcher?,
        event: CeEvent?,
        analyser: ((String) -> Unit)?
    ) {
        if (event is OpenAttachmentMenuEvent) {
            when {
                // Audio is tested first, so a mime matching both logs only the audio key. Any
                // other type logs nothing.
                MimeTypes.isAudio(event.mime) -> {
                    analyser?.invoke("audio_buttom_click_rename")
                }
                MimeTypes.isVideo(event.mime) -> {
                    analyser?.invoke("video_bottom_rename")
                }
            }
            // runCatching swallows any exception from the insert call, and its result is
            // discarded.
            runCatching {
                fragment?.insertAttachmentAsync(
                    event.hash,
                    event.reference,
                    event.filename
                )
            }
        }
    }
}
