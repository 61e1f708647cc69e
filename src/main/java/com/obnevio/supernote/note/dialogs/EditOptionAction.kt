/*
 * Starts editing a math block from the block menu. It records the block position in
 * InsertLatexDialog, then asks the dispatcher to edit the block there.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.views.InsertLatexDialog

object EditOptionAction : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent, ((String) -> Unit)?) -> Unit {
    override fun invoke(
        fragment: SuperNoteFragment?,
        dispatcher: CeCommandDispatcher?,
        event: CeEvent,
        clickListener: ((String) -> Unit)?
    ) {
        // The key is sent before the type check, so it fires even when the event is not a
        // ShowBlockMenuEvent and nothing else happens.
        clickListener?.invoke("associatednotes_bottom_cancel")
        val blockMenuEvent = event as? ShowBlockMenuEvent ?: return
        // The pending id is set before the edit is dispatched, and it is set even when the
        // dispatcher is null.
        InsertLatexDialog.setPendingLatexId(blockMenuEvent.pos)
        dispatcher?.editMathBlock(blockMenuEvent.pos)
    }
}
