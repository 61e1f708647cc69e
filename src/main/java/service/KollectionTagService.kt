package service

import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTag
import com.obnevio.eldaren.bean.SolviraPageBean
import com.obnevio.eldaren.repository.db.SolviraTagDbRepository

/** The local store of collection tags (SolviraTagDbRepository). */
interface KollectionTagService {
    suspend fun getPage(keyword: String, page: Int, pageSize: Int): SolviraPageBean<SolviraRelationNode>
    suspend fun getChildren(mode: Int): List<SolviraTag>
    suspend fun getChildrenByParentId(parentId: Long, mode: Int): List<SolviraTag>
    suspend fun getPathToTag(tagId: Long, stopTagId: Long): List<SolviraTag>
    suspend fun fillChildCounts(tags: List<SolviraTag>)

    /** The top-level tags, in the order of [mode] (see getChildren). */
    suspend fun fetchTags(mode: Int): List<SolviraTag> = getChildren(mode)

    /** Stores the tags, replacing rows with the same id. */
    fun saveTags(tags: List<SolviraTag>) = SolviraTagDbRepository.getDao().insertOrReplace(tags)

    /** Writes changed tags (such as a new stick state) over the stored ones. */
    fun updateTags(tags: List<SolviraTag>) = SolviraTagDbRepository.getDao().insertOrReplace(tags)
}
