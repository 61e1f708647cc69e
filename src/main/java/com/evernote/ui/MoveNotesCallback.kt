package com.evernote.ui

import com.evernote.asynctask.AsyncCallback
import com.evernote.client.AbstractAccount

/**
 * Ends the check of a move of the selected notes ([selectedGuids], list position -> note guid) into notebook
 * [notebookGuid] of [targetAccount]: the notes the check kept (those not there already) are moved by [fragment].
 */
class MoveNotesCallback(
    private val fragment: NoteListFragment,
    private val selectedGuids: HashMap<Int, String>,
    private val currentAccount: AbstractAccount,
    private val targetAccount: AbstractAccount,
    private val isSameAccount: Boolean,
    private val notebookGuid: String?,
    private val notebookName: String?,
    private val sameUser: Boolean,
    private val label: String?
) : AsyncCallback<HashMap<Int, String>> {

    override fun onResult(exception: Exception?, result: HashMap<Int, String>?) {
        if (exception != null) {
            NoteListFragment.LOG7.errorWithThrowable("Checking the move of ${selectedGuids.size} notes to $notebookName failed", exception)
            return
        }
        if (result.isNullOrEmpty()) {
            NoteListFragment.LOG7.debugWithThrowable("No selected note needs moving to $notebookName ($label)", null)
            return
        }
        fragment.moveNotes(currentAccount, targetAccount, result, false, notebookGuid, null, false, null)
    }
}
