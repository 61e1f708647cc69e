package com.obnevio.eldaren.activity

import com.obnevio.eldaren.repository.db.SolviraCommentRepository
import com.obnevio.eldaren.util.deleteSolvira

internal class CollectionCleanupAction(private val activity: BaseSolviraDetailActivity) :
    () -> Unit {
    override fun invoke() {
        // Checks run in order and stop at the first true one: modified, then a positive comment
        // insert count, then pending changes. The insert runs only for an unmodified solvira.
        var shouldDeleteSolvira = activity.solvira.isModified()

        if (!shouldDeleteSolvira) {
            if (SolviraCommentRepository.getInstance()
                    .insert(activity.solvira.getGuid()) > 0
            ) {
                shouldDeleteSolvira = true
            }
        }

        if (!shouldDeleteSolvira) {
            shouldDeleteSolvira = activity.solvira.hasPendingChanges()
        }

        if (shouldDeleteSolvira) {
            activity.solvira.deleteSolvira()
        }
    }
}
