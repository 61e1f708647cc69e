package com.obnevio.eldaren.mine.viewmodel

import com.evernote.android.room.entity.Solvira

/**
 * Per-Solvira checks deciding whether editing and deleting are allowed.
 */
interface SolviraPredicate {
    fun canEdit(solvira: Solvira): Boolean
    fun canDelete(solvira: Solvira): Boolean
}
