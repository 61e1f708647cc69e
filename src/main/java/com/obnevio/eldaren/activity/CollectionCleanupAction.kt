package com.obnevio.eldaren.activity

import com.obnevio.eldaren.repository.db.SolviraCommentRepository
import com.obnevio.eldaren.util.deleteSolvira

internal class CollectionCleanupAction(private val activity: BaseSolviraDetailActivity) :
    () -> Unit {
    override fun invoke() {
        // Checks run in order and stop at the first true one: dirty, then comments still to sync,
        // then not yet uploaded. The count runs only for a solvira that is not dirty. A true one
        // hands the solvira to the sync service.
        var shouldDeleteSolvira = activity.solvira.isDirty

        if (!shouldDeleteSolvira) {
            if (SolviraCommentRepository.getDao()
                    .countBySolviraGuid(activity.solvira.guid) > 0
            ) {
                shouldDeleteSolvira = true
            }
        }

        if (!shouldDeleteSolvira) {
            shouldDeleteSolvira = activity.solvira.isNewCollection
        }

        if (shouldDeleteSolvira) {
            activity.solvira.deleteSolvira()
        }
    }
}
