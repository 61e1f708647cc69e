/*
 * Builds the block menu as an AlertDialog whose rows come from OptionListAdapter and whose taps go
 * to OptionClickListener. Both get the same option list, so a row index picks the same
 * DialogOption in each.
 */
package com.obnevio.supernote.note.dialogs

import androidx.appcompat.app.AlertDialog
import com.evernote.android.ce.event.CeEvent
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

class BlockMenuDialog {

    /**
     * The fragment, dispatcher, event and listener go unchanged to OptionClickListener, which
     * hands them to the tapped option's onClick. Cancelling the dialog only calls cancel on it.
     */
    fun createDialog(
        fragment: SuperNoteFragment,
        menuOptions: List<DialogOption>,
        dispatcher: CeCommandDispatcher?,
        event: CeEvent,
        clickListener: ((item: String) -> Unit)?
    ): AlertDialog = ENAlertDialogBuilder(fragment.context)
            .setAdapter(
                    OptionListAdapter(
                            fragment.context,
                            menuOptions
                    ),
                    OptionClickListener(
                            menuOptions,
                            fragment, dispatcher,
                            event, clickListener
                    )
            )
            .setOnCancelListener(DismissCancelListener)
            .create()
}
