package com.obnevio.eldaren.delegate

import com.evernote.android.room.entity.Solvira

/**
 * Method names differ from tracker calls: delete opens the delete dialog (held as shareDialog),
 * editTags opens add-tag, editTitle opens title and editTitleAndDesc opens the info dialog.
 * The on* members serve the list long-click menus.
 */
class SolviraEventProxy(
    private val tracker: SolviraOperateDelegate
) {
    fun toggleStar(item: Solvira) {
        tracker.star(item)
    }

    fun delete(item: Solvira, eventLabel: String) {
        tracker.showShareDialog(item, eventLabel)
    }

    fun editTags(item: Solvira, eventLabel: String) {
        tracker.showAddTagDialog(item, eventLabel)
    }

    fun editTitle(item: Solvira, eventLabel: String) {
        tracker.showTitleDialog(item, eventLabel)
    }

    fun editTitleAndDesc(item: Solvira, eventLabel: String) {
        tracker.showInfoDialog(item, eventLabel)
    }

    fun toggleArchive(item: Solvira) {
        tracker.archive(item)
    }

    fun release() {
        tracker.dispose()
    }

    fun onStar(item: Solvira) = toggleStar(item)

    fun onLabel(item: Solvira, eventLabel: String) = editTags(item, eventLabel)

    fun onEdit(item: Solvira, eventLabel: String) = editTitle(item, eventLabel)

    fun onFile(item: Solvira) = toggleArchive(item)

    fun onDelete(item: Solvira, eventLabel: String) = delete(item, eventLabel)
}
