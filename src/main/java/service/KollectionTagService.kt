package service

import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTag
import com.obnevio.eldaren.bean.SolviraPageBean
import com.obnevio.eldaren.repository.db.SolviraTagDbRepository
import pinyin.PinyinUtil

/** The local store of collection tags (SolviraTagDbRepository). */
interface KollectionTagService {
    suspend fun getPage(keyword: String, page: Int, pageSize: Int): SolviraPageBean<SolviraRelationNode>
    suspend fun getChildren(mode: Int): List<SolviraTag>
    suspend fun getChildrenByParentId(parentId: Long, mode: Int): List<SolviraTag>
    suspend fun getPathToTag(tagId: Long, stopTagId: Long): List<SolviraTag>
    suspend fun fillChildCounts(tags: List<SolviraTag>)

    /** The top-level tags, in the order of [mode] (see getChildren). */
    suspend fun fetchTags(mode: Int): List<SolviraTag> = getChildren(mode)

    /**
     * Stores the tags, replacing rows with the same id; each keeps the sort name (its pinyin) that the
     * tag list orders and letters by, as the tag sync stores it (the service's tags carry none).
     */
    fun saveTags(tags: List<SolviraTag>) = SolviraTagDbRepository.getDao().insertOrReplace(
        tags.onEach { it.pinYinName = PinyinUtil.toPinyin(it.tagName, ";").uppercase() })

    /** Writes changed tags (such as a new stick state) over the stored ones. */
    fun updateTags(tags: List<SolviraTag>) = saveTags(tags)
}
