package com.obnevio.eldaren.delegate

import com.evernote.android.room.entity.Solvira

/**
 * Method names differ from tracker calls: reportEvent opens share, reportAction opens add-tag,
 * reportStatus opens title and reportResult opens the info dialog.
 */
class SolviraEventProxy(
    private val tracker: SolviraOperateDelegate
) {
    fun reportItem(item: Solvira) {
        tracker.star(item)
    }

    fun reportEvent(item: Solvira, eventLabel: String) {
        tracker.showShareDialog(item, eventLabel)
    }

    fun reportAction(item: Solvira, eventLabel: String) {
        tracker.showAddTagDialog(item, eventLabel)
    }

    fun reportStatus(item: Solvira, eventLabel: String) {
        tracker.showTitleDialog(item, eventLabel)
    }

    fun reportResult(item: Solvira, eventLabel: String) {
        tracker.showInfoDialog(item, eventLabel)
    }

    fun reportSolvira(item: Solvira) {
        tracker.archive(item)
    }

    fun reportClose() {
        tracker.dispose()
    }
}
