/*
 * Previews what a block menu event points to, through the fragment. Links and bookmarks open their
 * URL with previewLink, and attachments open with previewAttachment using the parsed URL and the
 * MIME type. Other event types do nothing. A null fragment skips the preview, but tracking keys
 * are still sent.
 */
package com.obnevio.supernote.note.dialogs

import android.net.Uri
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeTypes
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

object PreviewOptionAction : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent, ((String) -> Unit)?) -> Unit {
    override fun invoke(
        fragment: SuperNoteFragment?,
        dispatcher: CeCommandDispatcher?,
        event: CeEvent,
        clickListener: ((String) -> Unit)?
    ) {
        when (event) {
            is LinkMenuEvent -> {
                clickListener?.invoke("associatednotes_bottom_preview")
                fragment?.previewLink(event.href)
            }

            is OpenAttachmentMenuEvent -> {
                // Only video attachments send a tracking key, but every attachment is previewed.
                if (MimeTypes.isVideo(event.mime)) {
                    clickListener?.invoke("video_bottom_preview")
                }
                fragment?.previewAttachment(Uri.parse(event.url), event.mime)
            }

            is BookmarkEvent -> {
                clickListener?.invoke("bookmark_bottom_preview")
                fragment?.previewLink(event.url)
            }
        }
    }
}
