/*
 * Applies the tag list chosen in the tag dialog to a Solvira, posts an UPDATE event, and then
 * hides the progress bar that updateTags showed. Local collections are changed in memory and in
 * the tag repository at once. Other collections are sent to the server first and changed locally
 * only on success.
 */
package com.obnevio.eldaren.delegate

import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import app.util.AppUtils
import text2.AppUtils as KollectionLogs
import bus.RxBus as AppEventBus
import eldaren.model.CollectionAction
import com.obnevio.eldaren.util.SolviraEventBean

internal class UpdateTagsRunnable(
        private val owner: SolviraOperateDelegate,
        private val solvira: Solvira,
        private val addedTags: ArrayList<SolviraTagRecord>) : () -> Unit {

    override fun invoke() {
        if (solvira.isNewCollection) { // 更新本地收藏
            solvira.tags = addedTags
            SolviraRepository.tagRepository.updateTags(solvira.guid, addedTags)
            // 发送更新数据广播
            AppEventBus.getInstance().post(SolviraEventBean(CollectionAction.UPDATE, solvira))
            KollectionLogs.logSolviraName(solvira, StringBuilder().append("发送通知更新收藏："))
        } else {
            // 更新网络收藏
            val resp = owner.netRepository.updateTags(solvira.guid, addedTags)
            // On failure the tags stay as they were and no event is posted, but the response is
            // still logged below.
            if (resp.isSuccess()) {
                solvira.tags = addedTags
                SolviraRepository.tagRepository.updateTags(solvira.guid, addedTags)
                // 发送更新数据广播
                AppEventBus.getInstance().post(SolviraEventBean(CollectionAction.UPDATE, solvira))
                KollectionLogs.logSolviraName(solvira, StringBuilder().append("发送通知更新收藏："))
            }
            AppUtils.logDebug("更新标签 " + solvira.guid + ":" + resp)
        }
        // This step is reached on both paths, after the update or after a failed call, so the
        // progress bar is hidden either way.
        EldarenNetLoadingUtil.dismissProgressBar(owner.activity)
    }
}
