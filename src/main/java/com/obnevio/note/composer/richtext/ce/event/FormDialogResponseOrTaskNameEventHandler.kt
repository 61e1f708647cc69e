/*
 * In mode 0, the handler turns a form dialog response back into a message and resolves the
 * editor's pending form dialog with it. In any other mode it accepts task-name dialog events but
 * takes no action on them.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.ShowEditTaskNameDialogEvent
import com.obnevio.supernote.note.SuperNoteFragment

// Mode 0 handles FormDialogResponse, any other mode accepts ShowEditTaskNameDialogEvent without acting on it.
class FormDialogResponseOrTaskNameEventHandler(val mode: Int) : CeEventHandler {

    override fun accepts(event: CeEvent): Boolean = when (mode) {
        0 -> event is FormDialogResponse
        else -> event is ShowEditTaskNameDialogEvent
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        when (mode) {
            0 -> {
                if (event !is FormDialogResponse) return
                // A null eventParser or a null or empty message sends nothing, and a null ceHost
                // also drops the result silently.
                val message = context.eventParser?.toMessage(event)
                if (!message.isNullOrEmpty()) {
                    context.ceHost?.resolveFormDialog(message)
                }
            }
            else -> {
                if (event !is ShowEditTaskNameDialogEvent) return
                if (context.fragment is SuperNoteFragment) {
                    // nothing is done for this event
                }
            }
        }
    }
}
