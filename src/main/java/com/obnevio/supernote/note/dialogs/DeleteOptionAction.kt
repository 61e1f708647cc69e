/*
 * Deletes the block the menu was opened for, taking its position from whichever event type opened
 * the menu. For most branches, a tracking key is first sent through the optional clickListener,
 * then the dispatcher deletes at event.pos. Mind map blocks log a display-mode event after the
 * delete instead. Any other CeEvent subtype matches no branch, so nothing is deleted.
 */
package com.obnevio.supernote.note.dialogs

import app.blocktype.BlockType
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMapBlockMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.util.MimeTypes
import com.obnevio.mindmap.MindMapMode
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment
import tracking.EventTracker

object DeleteOptionAction : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent, ((String) -> Unit)?) -> Unit {
    override fun invoke(
        fragment: SuperNoteFragment?,
        dispatcher: CeCommandDispatcher?,
        event: CeEvent,
        clickListener: ((String) -> Unit)?
    ) {
        when (event) {
            is OpenAttachmentMenuEvent -> {
                // Only audio or video MIME types send a key. Other attachments are deleted without
                // one.
                if (MimeTypes.isAudio(event.mime)) {
                    clickListener?.invoke("audio_buttom_click_delete")
                } else if (MimeTypes.isVideo(event.mime)) {
                    clickListener?.invoke("video_bottom_delete")
                }
                dispatcher?.deleteSuperNoteBlock(event.pos)
            }
            is BookmarkEvent -> {
                clickListener?.invoke("bookmark_bottom_delete")
                dispatcher?.deleteSuperNoteBlock(event.pos)
            }
            is ShowBlockMenuEvent -> {
                // Only callout and code blocks send a key. Every other block type is deleted
                // silently.
                when (BlockType.fromType(event.blockType)) {
                    BlockType.CALLOUT -> {
                        clickListener?.invoke("callout_bottom_delete")
                    }
                    BlockType.CODE_BLOCK -> {
                        clickListener?.invoke("codeblock_bottom_delete")
                    }
                    else -> {
                        // do nothing
                    }
                }
                dispatcher?.deleteSuperNoteBlock(event.pos)
            }
            is MindMapBlockMenuEvent -> {
                // The delete runs before tracking, and tracking still fires when the dispatcher is
                // null. The mode follows the outline flag, and the note GUID is null when the
                // fragment is null.
                dispatcher?.deleteSuperNoteBlock(event.pos)
                EventTracker.trackDisplayModeEvent(
                    if (event.outlineModeEnabled) MindMapMode.OUTLINE else MindMapMode.MINDMAP,
                    "note_editor_hover",
                    "tab_with_delete",
                    fragment?.getNoteGuid()
                )
            }
        }
    }
}
