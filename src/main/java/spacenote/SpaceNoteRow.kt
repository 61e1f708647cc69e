package spacenote

/**
 * A row of the co-space note table: the note, its space notebook and space, whether (and with how many)
 * outside users it is shared, and whether it is active. [isDeleted] is not stored (the table keeps no such column).
 */
class SpaceNoteRow(
    val guid: String?,
    val spaceNotebookGuid: String?,
    val spaceId: String?,
    val hasOuterUser: Boolean,
    val outerUserCount: Int,
    val isActive: Boolean,
    val isDeleted: Boolean
)
