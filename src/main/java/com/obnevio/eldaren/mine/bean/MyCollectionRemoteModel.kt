/*
 * Holds one page of Solvira items together with the Paging describing it.
 */
package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep

import com.evernote.android.room.entity.Solvira

@Keep
data class MyCollectionRemoteModel(
    var items: MutableList<Solvira> = arrayListOf(),
    val page: Paging
)
