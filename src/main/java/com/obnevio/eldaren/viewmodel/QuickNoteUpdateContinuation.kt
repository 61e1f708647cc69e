/*
 * Saves a quick note's edited content and then brings the database in line with it. The note row
 * is inserted if the count check finds none, and the content file is written asynchronously. Only
 * when that write succeeds does the callback reconcile the image resources, choose a thumbnail,
 * replace the tags and mark the note dirty. Each change is applied both to the in-memory
 * viewModel.solvira and through the DAO or repositories, so the two stay in step. When startSync
 * is set, deleteSolvira is called last.
 */
package com.obnevio.eldaren.viewmodel

import android.util.ArrayMap
import app.util.AppUtils
import com.alibaba.fastjson.JSON
import com.evernote.android.room.entity.SolviraRes
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.clip.EldarenCoverUtil
import com.obnevio.eldaren.editor.ContentBean
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.db.SolviraResRepository
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.util.deleteSolvira

class QuickNoteUpdateContinuation(
    val viewModel: QuickNoteAutoSaveVM,
    val contentData: ContentBean,
    val startSync: Boolean,
) {


    fun update() {
        SolviraRepository.getInstance().let { repo ->

            if (repo.solviraDao.countByGuid(viewModel.solviraTitle) <= 0) {
                repo.solviraDao.insertEntity(viewModel.solvira)
                AppUtils.logDebug("QuickNoteAutoSaveVM 新增速记:${viewModel.solvira}")
            }
            AppUtils.logDebug("QuickNoteAutoSaveVM 开始保存速记内容")
            SolviraFileRepository.saveContentAsync(viewModel.solvira.guid, contentData.content) { result ->
                if (!result) {
                    AppUtils.logDebug("QuickNoteAutoSaveVM 保存速记详情失败，content = ${contentData.content}")
                    return@saveContentAsync
                }
                AppUtils.logDebug("QuickNoteAutoSaveVM 速记内容保存成功, content = ${contentData.content}")
                viewModel.solvira.content = contentData.content
                val detail = repo.solviraDao.getWithRelation(viewModel.solvira.guid)
                val oldImages: ArrayMap<String, SolviraRes> = ArrayMap()
                val stayedImages: ArrayMap<String, Boolean> = ArrayMap()
                val statusMap: ArrayMap<String, Boolean?> = ArrayMap()
                // statusMap keys existing resources by hash and length. A tag stays true only
                // while every resource seen with it is dirty: once false is stored, a later true
                // is not written over it, because only a null or true status is replaced.
                detail?.resources?.forEach {
                    oldImages[it.guid] = it
                    val tag = "${it.hash}-${it.length}"
                    val status = statusMap[tag]
                    if (status == null || status) {
                        statusMap[tag] = it.isDirty
                    }
                }
                val imageUris = contentData.resources
                var coverSetFlag = false
                imageUris?.forEach {
                    val uri = it.privateUri
                    val fileSize = it.size ?: 0L
                    // The size comes from the resource's own size when it is positive, otherwise
                    // from the uri's "size" parameter, otherwise 0.
                    val size = if (fileSize > 0) {
                        fileSize
                    } else {
                        uri.getQueryParameter("size")?.toLong() ?: 0L
                    }
                    val id = it.id
                    val hash = it.hash
                    val width = uri.getQueryParameter("width")?.toInt() ?: 0
                    val height = uri.getQueryParameter("height")?.toInt() ?: 0
                    val type = uri.getQueryParameter("mime") ?: ""
                    AppUtils.logDebug("私有协议地址uri = $uri")
                    // Only the first image that passes filterImage becomes the thumbnail, and
                    // coverSetFlag blocks the later ones. Its hash, width, height and size are
                    // written to the note and to the DAO.
                    if (EldarenCoverUtil.filterImage(height, width) && !coverSetFlag) {
                        coverSetFlag = true
                        viewModel.solvira.thumbnail = hash
                        viewModel.solvira.thumbnailWidth = width
                        viewModel.solvira.thumbnailHeight = height
                        viewModel.solvira.thumbnailSize = size
                        viewModel.solvira.let {
                            repo.solviraDao.updateThumbnail(it.guid, hash, width, height, size)
                        }
                    }
                    // A known id is marked as stayed. It is set active again only when isActive is
                    // false, so a null value is left as it is.
                    if (oldImages.containsKey(id)) {
                        oldImages[id]?.apply {
                            if (this.isActive == false) {
                                this.isActive = true
                                SolviraResRepository.instance.update(this)
                                AppUtils.logDebug("QuickNoteAutoSaveVM 图片${this}删除之后被撤回")
                            }
                        }
                        stayedImages[id] = true
                    } else {
                        // The dirty flag is taken from an existing resource with the same hash and
                        // size, defaulting to true. Example: an old non-dirty resource tagged
                        // "h-10" makes a new id with hash h and size 10 start as not dirty.
                        val dirty = statusMap["$hash-$size"] ?: true
                        SolviraRes(
                            id,
                            viewModel.solvira.guid,
                            hash,
                            type,
                            size,
                            uri.getQueryParameter("fileName") ?: "",
                            uri.getQueryParameter("extension") ?: "",
                            width,
                            height,
                            dirty,
                            true
                        ).let {
                            SolviraResRepository.instance.insert(it)
                            AppUtils.logDebug("QuickNoteAutoSaveVM 新增图片${it}")
                        }
                    }
                }
                // With no resources at all, the thumbnail is cleared. If images exist but none
                // pass the filter, the old thumbnail is kept.
                if (contentData.resources.isNullOrEmpty()) {
                    viewModel.solvira.thumbnail = null
                    viewModel.solvira.thumbnailWidth = 0
                    viewModel.solvira.thumbnailHeight = 0
                    viewModel.solvira.thumbnailSize = 0L
                    viewModel.solvira.let {
                        repo.solviraDao.updateThumbnail(it.guid, null, 0, 0, 0L)
                    }
                }
                // Old resources whose ids are missing from the new content are not deleted.
                // Instead they are set inactive.
                oldImages.forEach { (id, res) ->
                    val stay = stayedImages[id] ?: false
                    if (!stay) {
                        res.isActive = false
                        AppUtils.logDebug("QuickNoteAutoSaveVM 图片${res}被移除")
                        SolviraResRepository.instance.update(res)
                    }
                }
                val tags = arrayListOf<SolviraTagRecord>()
                // Tags are fully replaced by the content's tags, and a null tag list becomes an
                // empty list.
                tags.addAll(contentData.tag?.map { tag -> SolviraTagRecord(tag.id, tag.content) }
                    ?: emptyList())
                AppUtils.logDebug("QuickNoteAutoSaveVM 更新标签信息${JSON.toJSONString(tags)}")
                viewModel.solvira.tags = tags
                repo.updateTags(viewModel.solvira.guid, tags)

                viewModel.solvira.isDirty = true
                // The note is marked dirty in memory and, as 1, in the database.
                repo.solviraDao.updateDirty(viewModel.solvira.guid, 1)
                if (startSync) {
                    deleteSolvira(viewModel.solvira)
                }
            }
        }


    }

}
