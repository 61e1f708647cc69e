package com.evernote.ui

import io.reactivex.functions.Consumer

/** Logs a failed fetch of the workspace of the notebook of [fragment]'s list; the lookup then ends with the error. */
class WorkspaceFetchErrorHandler(private val fragment: NoteListFragment) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        NoteListFragment.LOG7.errorWithThrowable(
            "Fetching the workspace of notebook ${fragment.createNotebookParams().originalGuid} failed", error
        )
    }
}
