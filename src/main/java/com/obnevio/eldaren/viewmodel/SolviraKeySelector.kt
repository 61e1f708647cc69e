package com.obnevio.eldaren.viewmodel

import com.evernote.android.room.entity.Solvira

/**
 * 唯一标识
 */
val SolviraKeySelector: (Solvira) -> String = { "${it.guid}::${it.title}" }
