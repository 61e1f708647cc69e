/*
 * Menu option that transcribes an audio attachment from the current draft, using the fragment's
 * display title, its attachment manager and the attachment hash. It runs only when the fragment is
 * attached, the MIME type is audio and the resource is loaded.
 */
package com.obnevio.supernote.note.dialogs

import resource.ResourceState
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeTypes
import com.obnevio.audiotranscribe.controller.NoteTranscribeController
import com.obnevio.eldaren.R
import model.MaterialType

object AudioTranscribeMenuItem : DialogOption(R.string.audio_transcribe, { fragment, _, event, _ ->
    fragment.also {
        if (event is OpenAttachmentMenuEvent && it != null && it.isAttachedToActivity()
                && MimeTypes.isAudio(event.mime) && event.state == ResourceState.loaded.name) {
            NoteTranscribeController(it, MaterialType.AUDIO_SUPER_NOTE.value).transcribeFromDraft(
                    it.displayTitle, it.attachmentManager, event.hash)
        }
    }
})
