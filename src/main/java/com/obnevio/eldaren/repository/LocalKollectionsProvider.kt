/*
 * Builds the list of Solvira entries that need syncing. It first takes those the repository
 * reports as needing resource sync, then looks up those whose guids the comment repository reports
 * as needing comment sync, logging each batch before adding it.
 */
package com.obnevio.eldaren.repository

import app.util.AppUtils
import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.repository.db.SolviraCommentRepository
import com.obnevio.eldaren.repository.db.SolviraRepository
import text2.LayoutUtils

internal object LocalKollectionsProvider : () -> ArrayList<Solvira> {
    override fun invoke(): ArrayList<Solvira> {
        val retList = ArrayList<Solvira>()
        val repository = SolviraRepository.getInstance()
        var retKollections = repository.getNeedSyncResourceKollections()
        AppUtils.logDebug(LayoutUtils.newBuilder("【收藏同步服务】本地新收藏需要同步资源的文章：")
            .append(retKollections.joinToString { it.guid })
            .toString())
        retList.addAll(retKollections)
        // Guids with no matching Solvira in SolviraRepository are dropped by the mapNotNull below.
        val needRequestBookGuids = SolviraCommentRepository.getInstance().getNeedSyncCommentSolviraGuids()
        AppUtils.logDebug(LayoutUtils.newBuilder("【收藏同步服务】需要同步批注的文章：")
            .append(needRequestBookGuids.joinToString())
            .toString())
        // Not de-duplicated: a solvira needing both kinds of sync appears twice.
        retList.addAll(needRequestBookGuids.mapNotNull { SolviraRepository.getInstance().get(it) })
        return retList
    }
}
