/*
 * Request body that pairs one SolviraRoomInfo collection with one Solvira item.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.bean.SolviraRoomInfo

@Keep
data class PublishSolvira(
    val collection: SolviraRoomInfo,
    val item: Solvira
)
