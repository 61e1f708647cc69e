/*
 * Applies a smart-tag toggle to the edit-tag dialog: type 3 tracks the choice and adds the record
 * and tag name to both selections, type 2 removes them, and other types leave the selections
 * alone.
 */
package com.obnevio.eldaren.dialog

import com.evernote.android.room.entity.SolviraTagRecord
import app.util.AppUtils
import com.obnevio.eldaren.util.EldarenTracker

private class SmartTagActionHandler(
    private val tagName: String,
    private val dialog: SolviraEditTagController.InnerDialog
) : Function2<SolviraTagRecord, Int, Unit> {
    override fun invoke(record: SolviraTagRecord, tagType: Int) {
        if (tagType == 3) {
            //选中某个智能标签
            EldarenTracker.trackAitag("aitag_choose")
            dialog.addSelectedTag(record)
            dialog.selectedSmartTags.add(tagName)
            AppUtils.logDebug("【智能标签】添加：$tagName")
        } else if (tagType == 2) {
            //取消选中某个智能标签
            dialog.removeSelectedTag(record)
            dialog.selectedSmartTags.remove(tagName)
            AppUtils.logDebug("【智能标签】移除：$tagName")
        }
        // Both refreshes run for every type, even when no selection changed.
        dialog.updateSearchTagState(tagType, record)
        dialog.updateRecentTagState(tagType, record)
    }
}
