package spacenote

/**
 * A new note [guid] made from note [sourceGuid] (a restored version), to be put in the source note's space,
 * in notebook [spaceNotebookGuid], with its sharing state.
 */
class SpaceNoteParams(
    val guid: String?,
    val spaceNotebookGuid: String?,
    val sourceGuid: String?,
    val hasOuterUser: Boolean,
    val outerUserCount: Int,
    val isActive: Boolean
)
