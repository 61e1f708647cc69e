package model

/** A note of a co-space: its guid, the space it is shared in, and whether it may be downloaded (null: unknown). */
data class CoSpaceNote(
    val guid: String?,
    val spaceId: String?,
    val isDownloadable: Boolean? = null
)
