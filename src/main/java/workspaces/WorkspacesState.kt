package workspaces

import com.evernote.database.dao.WorkspaceDataObject

/** What the workspaces list shows: the loaded workspaces, whether a load runs, its error, and whether to scroll up. */
data class WorkspacesState(
    val workspaces: List<WorkspaceDataObject> = emptyList(),
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val scrollToTop: Boolean = false
)
