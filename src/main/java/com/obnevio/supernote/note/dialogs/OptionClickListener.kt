/*
 * Routes a tap on a block menu row to that row's DialogOption. The index "which" refers to the
 * same list the adapter shows. An enabled option runs its onClick with the stored fragment,
 * dispatcher, event and listener, and the dialog is then cancelled.
 */
package com.obnevio.supernote.note.dialogs

import android.content.DialogInterface
import com.evernote.android.ce.event.CeEvent
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

class OptionClickListener(
    private val options: List<DialogOption>,
    private val fragment: SuperNoteFragment?,
    private val dispatcher: CeCommandDispatcher?,
    private val event: CeEvent,
    private val listener: ((item: String) -> Unit)?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Tapping a disabled row does nothing and leaves the dialog open.
        if (options[which].isEnabled) {
            with(options[which]) {
                onClick.invoke(fragment, dispatcher, event, listener)
                dialog.cancel()
            }
        }
    }
}
