/*
 * Menu option that copies the block behind a menu event. It first logs a tracking key chosen by
 * event kind, block type or attachment MIME type. Then link events put the href on the clipboard,
 * mind map events copy through the dispatcher and log the display mode, and all other events use
 * the dispatcher's default copy.
 */
package com.obnevio.supernote.note.dialogs

import android.content.ClipData
import app.blocktype.BlockType
import com.evernote.Evernote
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.MindMapBlockMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.util.MimeTypes
import com.evernote.util.SystemServices
import com.obnevio.eldaren.R
import com.obnevio.mindmap.MindMapMode
import tracking.EventTracker

object CopyBlockMenuItem : DialogOption(R.string.copy_block, { note, ceDispatcher, event, trackExtension ->
    when (event) {
        is BookmarkEvent -> {
            trackExtension?.invoke("bookmark_bottom_copy")
        }
        is ShowBlockMenuEvent -> {
            // Block types other than callout and code block are copied without a tracking key.
            when (BlockType.fromType(event.blockType)) {
                BlockType.CALLOUT -> trackExtension?.invoke("callout_bottom_copy")
                BlockType.CODE_BLOCK -> trackExtension?.invoke("codeblock_bottom_copy")
                else -> {}
            }
        }
        is OpenAttachmentMenuEvent -> {
            if (MimeTypes.isAudio(event.mime)) {
                trackExtension?.invoke("audio_buttom_click_copy")
            } else if (MimeTypes.isVideo(event.mime)) {
                trackExtension?.invoke("video_bottom_copy")
            }
        }
    }
    if (event is LinkMenuEvent) {
        trackExtension?.invoke("associatednotes_bottom_copy")

        // A clipboard failure is swallowed, so nothing is copied and no error is shown.
        runCatching {
            val clipboard = SystemServices.getClipboardManager(Evernote.getAppContext())
            ClipData.newPlainText("Note link", event.href).let {
                clipboard.setPrimaryClip(it)
            }
        }
    } else if (event is MindMapBlockMenuEvent) {
        ceDispatcher?.copy(true, true, true, true)
        EventTracker.trackDisplayModeEvent(if (event.outlineModeEnabled) MindMapMode.OUTLINE else MindMapMode.MINDMAP, "note_editor_hover", "tab_with_copy", note?.guid)
    } else {
        // Bookmark, block and attachment events reach this point after their tracking; a null
        // dispatcher copies nothing.
        ceDispatcher?.copy()
    }
})
