package model

/**
 * A note of a co-space: its guid, the space it is shared in, whether it may be downloaded, the space notebook that
 * holds it and whether it is active (not deleted) in the space (null: unknown).
 */
data class CoSpaceNote @JvmOverloads constructor(
    val guid: String?,
    val spaceId: String?,
    val isDownloadable: Boolean? = null,
    val notebookGuid: String? = null,
    val isActive: Boolean? = null
)
