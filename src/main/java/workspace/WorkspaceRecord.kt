package workspace

import workspaces.Workspace

/**
 * A workspace as the account's workspaces table keeps it: the service's fields, whether it has local
 * changes not yet uploaded ([isDirty]), and the fields the user may not change ([restrictions], null when
 * unknown).
 */
data class WorkspaceRecord(
    val guid: String,
    val contactId: Int,
    val name: String,
    val backingNotebookGuid: String?,
    val serviceCreated: Long,
    val serviceUpdated: Long,
    val userId: Int,
    val updateSequenceNum: Int,
    val sharingUpdateCounter: Long,
    val isDirty: Boolean,
    val descriptionText: String? = null,
    val workspaceType: Int? = null,
    val restrictions: WorkspaceRestrictions? = null
) {

    /** The service's form of this workspace, as createWorkspace and updateWorkspace send it. */
    fun toWorkspace(): Workspace {
        val workspace = Workspace()
        workspace.guid = guid
        workspace.contactId = contactId
        workspace.name = name
        workspace.backingNotebookGuid = backingNotebookGuid
        workspace.serviceCreated = serviceCreated
        workspace.serviceUpdated = serviceUpdated
        workspace.userId = userId
        workspace.updateSequenceNum = updateSequenceNum
        workspace.sharingUpdateCounter = sharingUpdateCounter
        workspace.descriptionText = descriptionText
        workspace.workspaceType = workspaceType
        return workspace
    }
}
