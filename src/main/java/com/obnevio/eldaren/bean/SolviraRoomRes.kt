/*
 * Pairs an optional SolviraRoomInfo with an AuditStatus and a Boolean isOwner flag.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class SolviraRoomRes constructor(
        var collectionInfo: SolviraRoomInfo?,
        var auditStatus: AuditStatus,
        var isOwner: Boolean
)
