package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMapBlockMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.BlockMenuType
import com.obnevio.supernote.note.dialogs.CommentViewDialog

/**
 * Shows the menu of a mind map block in the note; the comment view entry is enabled only when the
 * block has threads.
 */
class MindMapBlockMenuEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is MindMapBlockMenuEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent !is MindMapBlockMenuEvent) return
        val fragment = context.fragment as? SuperNoteFragment ?: return
        CommentViewDialog.isEnabled = ceEvent.threadList?.isNotEmpty() == true
        fragment.showBlockMenu(BlockMenuType.MIND_MAP_BLOCK_MENU.options, ceEvent)
    }
}
