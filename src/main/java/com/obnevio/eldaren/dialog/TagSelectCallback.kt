/*
 * Applies a selection change on a suggested tag in the tag edit dialog. State 3 tracks the choice,
 * adds the record if absent and stores the name among the selected suggested tags. State 2 removes
 * the added record and the name. Other states skip both branches.
 */
package com.obnevio.eldaren.dialog

import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.util.EldarenTracker
import reporting.ErrorReporter

internal class TagSelectCallback(val tagName: String, val tagEditDialog: TagEditDialog) :
    Function2<SolviraTagRecord?, Int, Unit> {

    override fun invoke(record: SolviraTagRecord?, selectState: Int) {
        // 3: selected, 2: unselected
        when (selectState) {
            3 -> {
                EldarenTracker.trackAitag("aitag_choose")
                tagEditDialog.addTagIfAbsent(record)
                tagEditDialog.selectedAiTags.add(tagName)
                // Each add and each removal is also reported through ErrorReporter with the tag
                // name.
                ErrorReporter.report(StringBuilder().append("【智能标签】添加："), tagName)
            }

            2 -> {
                tagEditDialog.removeAddedTag(record)
                tagEditDialog.selectedAiTags.remove(tagName)
                ErrorReporter.report(StringBuilder().append("【智能标签】移除："), tagName)
            }
        }
        // These run for every state, keeping the search result and recent tag entries in step with
        // the same state and record.
        tagEditDialog.updateSearchResultState(selectState, record)
        tagEditDialog.updateRecentTagState(selectState, record)
    }

}
