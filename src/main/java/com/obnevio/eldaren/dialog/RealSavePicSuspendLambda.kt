/*
 * Saves a picture with its colors, selected tags and description through SolviraRepository. The
 * callback receives the stored Solvira and posts an INSERT event for it. For a new collection, the
 * callback first attaches the tags in memory and in the repository.
 */
package com.obnevio.eldaren.dialog

import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.deleteSolvira
import eldaren.model.CollectionAction
import bus.RxBus as EventBus

/**
 * 保存图片
 * @param addedTags 已选标签
 * @param needSync 是否需要同步
 */
private inline fun realSavePic(
    fileName: String, filePath: String, colors: MutableList<String>,
    addedTags: ArrayList<SolviraTagRecord>?, desc: String, needSync: Boolean
) {
    // The trailing lambda is the completion callback, receiving the saved collection.
    SolviraRepository.getInstance().saveWithPicColors(
        fileName, filePath,
        colors, addedTags, desc
    ) { collection: Solvira ->
        if (collection.isNewCollection) {
            // The tags are set on the in-memory object and also written through updateTags, so the
            // posted event carries them.
            collection.tags = addedTags
            SolviraRepository.getInstance().updateTags(collection.guid, addedTags)
        }
        // Posted for both new and existing collections, after any tag update.
        EventBus.getDefault()
            .post(SolviraEventBean(CollectionAction.INSERT, collection))
        // This step is skipped when needSync is false.
        if (needSync) {
            deleteSolvira(collection)
        }
        // 仅拼接文本，结果未使用
        "发送通知新增收藏：$collection"
    }
}
