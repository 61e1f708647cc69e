/*
 * Applies a selection change on a suggested tag in the edit-tag dialog. State 3 tracks the choice,
 * adds the record to the dialog if absent and remembers the tag name. State 2 removes the record
 * and the name. Any other state changes nothing here.
 */
package com.obnevio.eldaren.dialog

import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.util.EldarenTracker
import reporting.ErrorReporter

internal class NestedTagSelectCallback(val tagName: String, val editTagDialog: EditTagDialogLauncher.EditTagDialog) :
    Function2<SolviraTagRecord?, Int, Unit> {

    override fun invoke(record: SolviraTagRecord?, selectState: Int) {
        // 3: selected, 2: unselected
        when (selectState) {
            3 -> {
                EldarenTracker.trackAitag("aitag_choose")
                // The record may be null.
                editTagDialog.addTagIfAbsent(record)
                editTagDialog.selectedSmartTagsList.add(tagName)
                // Each add and each removal is also reported through ErrorReporter together with
                // the tag name.
                ErrorReporter.report(StringBuilder().append("【智能标签】添加："), tagName)
            }

            2 -> {
                editTagDialog.removeTag(record)
                editTagDialog.selectedSmartTagsList.remove(tagName)
                ErrorReporter.report(StringBuilder().append("【智能标签】移除："), tagName)
            }
        }
        // These two updates run for every state, so the search results and recent tags mirror the
        // same state and record.
        editTagDialog.updateSearchResults(selectState, record)
        editTagDialog.updateRecentTags(selectState, record)
    }

}
