package com.obnevio.library.bean

/**
 * One page of the material metadata pull: the materials changed since the asked time, and the
 * account's quota.
 */
data class LibraryDataBean(
    val uploadLimit: String? = null,
    val usedQuota: String? = null,
    val hasMore: Boolean = false,
    val metadatas: ArrayList<Material>? = null
)
