package com.obnevio.velvitra.bean

import androidx.annotation.Keep

/** One co-space as the server lists it: its guid, owner, name, times, state and the update counts of its parts. */
@Keep
class SpaceProto {
    var guid: String = ""
    var ownerId: String? = null
    var name: String? = null
    var createTime: Long = 0
    var updateTime: Long = 0
    var isActive: Boolean? = null
    var spaceUpdateCount = 0
    var notebooksUpdateCount = 0
    var notesUpdateCount = 0
    var membersUpdateCount = 0
    var tombstoneUpdateCount = 0
}
