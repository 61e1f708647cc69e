package com.evernote.ui

import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.eldaren.R

/** Confirmation dialogs the note list shows before it changes notes. */
object NoteListDialogHelper {

    /** Asks before the selected notes are removed for good; on OK they are expunged and synced. */
    fun confirmExpunge(fragment: NoteListFragment, guids: ArrayList<String>, linked: Boolean) {
        ENAlertDialogBuilder(fragment.mActivity)
            .setTitle(R.string.menu_title_expunge_note)
            .setPositiveButton(R.string.ok) { _, _ ->
                EmptyTrashTask(fragment.account, fragment, guids, linked).executeMultiNoteTask()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
