package notebook

/**
 * A notebook as read from the notebooks table (own) or the linked notebooks table ([isLinked],
 * with [linkedGuid]); values a table lacks are null.
 */
data class Notebook(
    val guid: String?,
    val isLinked: Boolean,
    val linkedGuid: String?,
    val name: String?,
    val usn: Int?,
    val dirty: Boolean,
    val stack: String?,
    val availableOffline: Boolean,
    val published: Boolean,
    val publishedUri: String?,
    val publishedDescription: String?,
    val noteCount: Int?,
    val nbOrder: Long,
    val isDeleted: Boolean?,
    val size: Int?,
    val isDownloaded: Boolean,
    val syncMode: Int?,
    val permissions: Int?,
    val nameStringGroup: String?,
    val nameNumVal: Int?,
    val stackStringGroup: String?,
    val stackNumVal: Int?
)
