package workspaces

import io.reactivex.Observable

/** The view of the workspaces list: it asks for workspaces through search requests. */
interface WorkspacesListView {
    fun searchRequests(): Observable<WorkspaceSearchRequest>
}
