/*
 * Handles only block menu events. It logs a change click for callout and code blocks, then shows a
 * BlockFormatDialog built from the fragment's context, the dispatcher, the event position and the
 * block type. Other events are ignored, and nothing is shown without a fragment.
 */
package com.obnevio.supernote.note.dialogs

import app.blocktype.BlockType
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.views.BlockFormatDialog

object SwitchStyleHandler : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?) -> Unit {
    override fun invoke(
        fragment: SuperNoteFragment?,
        dispatcher: CeCommandDispatcher?,
        event: CeEvent?,
        analyser: ((String) -> Unit)?
    ) {
        if (event is ShowBlockMenuEvent) {
            // The raw blockType is converted here and again for the dialog; types other than
            // callout and code block log nothing.
            when (BlockType.fromType(event.blockType)) {
                BlockType.CALLOUT -> analyser?.invoke("callout_bottom_change")
                BlockType.CODE_BLOCK -> analyser?.invoke("codeblock_bottom_change")
                else -> Unit
            }
            fragment?.let {
                BlockFormatDialog(
                    it.context!!,
                    dispatcher,
                    event.pos,
                    BlockType.fromType(event.blockType)
                ).show()
            }
        }
    }
}
