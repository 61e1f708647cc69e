/*
 * Opens the smart table format dialog when the editor asks to edit a table column title. handle
 * checks the event and fragment types, then posts the work to the main looper so the dialog is
 * shown on the UI thread whatever thread delivered the event.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.os.Handler
import android.os.Looper
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * 编辑表格标题
 */
class EditTableColumnTitleEventHandler : CeEventHandler {
    override fun accepts(event: CeEvent): Boolean = event is EditTableColumnTitleEvent

    override fun handle(event: CeEvent, context: CeEventContext) {
        if (event !is EditTableColumnTitleEvent) return
        if (context.fragment !is SuperNoteFragment) return

        Handler(Looper.getMainLooper()).post(EditTableColumnTitleRunnable(context, event))
    }

    /**
     * The casts in run are unchecked and rely on handle having verified both types before posting.
     */
    private class EditTableColumnTitleRunnable(
        private val context: CeEventContext,
        private val event: CeEvent
    ) : Runnable {
        override fun run() {
            (context.fragment as SuperNoteFragment).showSmartTableFormatDialog(event as EditTableColumnTitleEvent)
        }
    }
}
