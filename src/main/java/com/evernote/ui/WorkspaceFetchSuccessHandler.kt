package com.evernote.ui

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.Consumer

/**
 * Told of the workspace the service returned for the notebook of [fragment]'s list, when no local workspace held it.
 * It logs it: the list itself reacts once the lookup ends (updateOfflineBanner).
 */
class WorkspaceFetchSuccessHandler(private val fragment: NoteListFragment) : Consumer<WorkspaceDataObject> {
    override fun accept(workspace: WorkspaceDataObject) {
        NoteListFragment.LOG7.infoWithThrowable(
            "Workspace ${workspace.guid} fetched for notebook ${fragment.createNotebookParams().originalGuid}", null
        )
    }
}
