package workspaces

/** A request for the workspaces matching [query]; [forceRefresh] reads them again even for an unchanged query. */
data class WorkspaceSearchRequest(val query: String, val filter: String, val forceRefresh: Boolean)
