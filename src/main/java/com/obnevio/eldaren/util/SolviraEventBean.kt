package com.obnevio.eldaren.util

import com.evernote.android.room.entity.Solvira
import eldaren.model.CollectionAction

/**
 * 剪藏操作 event
 */
data class SolviraEventBean(
    val operateType: CollectionAction,
    val solvira: Solvira
)
