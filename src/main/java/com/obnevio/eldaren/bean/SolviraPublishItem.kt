/*
 * Pairs an optional room info with an optional Solvira item.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.Solvira

@Keep
data class SolviraPublishItem(var collection: SolviraRoomInfo? = null, var item: Solvira? = null)
