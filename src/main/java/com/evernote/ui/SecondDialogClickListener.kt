package com.evernote.ui

import android.content.DialogInterface

/**
 * Dialog button handler that moves or copies the host's selected notes using the source and target
 * account, notebook, stack and tag settings that the host stores.
 */
class SecondDialogClickListener(private val host: NoteListDialogHost): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        host.fragment.moveNotes(host.fromAccount, host.toAccount, host.selectedNoteGuids, host.copy, host.toNotebook, host.toStack, host.tagMode, host.tagName)
    }

}
