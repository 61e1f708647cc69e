package workspace

/** Which fields of a workspace the user may not change; the workspace syncer leaves those out of updates. */
data class WorkspaceRestrictions(
    val isNoUpdateName: Boolean,
    val isNoUpdateDescription: Boolean,
    val isNoUpdateType: Boolean
)
