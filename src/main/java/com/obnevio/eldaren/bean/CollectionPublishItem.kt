/*
 * Holds an optional collection, an optional Solvira item and a mutable isSolvira flag, defaulting
 * to null, null and false.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.Solvira

@Keep
data class CollectionPublishItem(
    val collection: SolviraRoomInfo? = null,
    val item: Solvira? = null,
    var isSolvira: Boolean = false
)
