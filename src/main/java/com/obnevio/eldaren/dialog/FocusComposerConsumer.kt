/*
 * Callback that ignores the delivered Int and sends the FOCUS editor command to the dialog's
 * quick-note composer view.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.R
import com.obnevio.eldaren.editor.EldarenRichTextCommands
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer
import callback.ResultCallback

internal class FocusComposerConsumer<T : Int>(private val lightNoteDialog: LightNoteDialog) :
    ResultCallback<T> {
    override fun accept(t: T) {
        lightNoteDialog.findViewById<QuickNoteEditorComposer>(R.id.light_note_composer)
            .execCommand(EldarenRichTextCommands.EditorCommand.FOCUS)
    }
}
