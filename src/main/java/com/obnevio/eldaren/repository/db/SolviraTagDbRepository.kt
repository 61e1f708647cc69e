/*
 * Reads and writes tags through a Room DAO taken from the current account's database, and is
 * shared as one lazily built instance. It offers a paged name search, child lists in one of two
 * sort orders, the path from a tag up its parent chain, and batch writes. getChildren calls
 * getChildrenByParentId, and both lists pass through fillChildCounts, which sets childCount on the
 * tag objects in place before they are returned.
 */
package com.obnevio.eldaren.repository.db

import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTag
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.bean.SolviraPageBean
import app.collection.db.SolviraTagDao
import service.KollectionTagService

/**
 * SolviraTag db 层数据获取
 */
class SolviraTagDbRepository(private val dao: SolviraTagDao) : BaseRepository<SolviraTag>(dao),
    KollectionTagService {

    companion object {

        /**
         * Once set, this instance is reused for every later call, so it keeps the DAO of the
         * account that was current when it was built.
         */
        private var instance: SolviraTagDbRepository? = null

        fun getOrCreate(): SolviraTagDbRepository {
            // The first check skips the lock once the instance exists; the second check inside the
            // lock stops two threads from each building one.
            return instance ?: synchronized(this) {
                instance ?: SolviraTagDbRepository(
                    ServiceLocator.accountManager()
                        .account
                        .getEldarenDatabase().getSolviraTagDao()
                ).also { instance = it }
            }
        }

        fun getInstance(): SolviraTagDbRepository = getOrCreate()

        fun getDao(): SolviraTagDao = getOrCreate().getDao()


    }

    /**
     * 搜索Tag
     * @param keyword 搜索关键词
     * @param page 页码
     * @param pageSize 每页数量
     * @return 搜索结果
     */
    override suspend fun getPage(
        keyword: String,
        page: Int,
        pageSize: Int
    ): SolviraPageBean<SolviraRelationNode> {
        // Page is 1-based: page 2 with pageSize 20 gives start 20 and max 40, and both go to
        // searchByName unchanged.
        val start = (page - 1) * pageSize
        val max = (start + pageSize)
        val result = SolviraPageBean<SolviraRelationNode>(0, page, 0, pageSize, null)
        // With an empty keyword no query runs, and the result keeps zero counts and null datas.
        if (keyword.isNotEmpty()) {
            val size = dao.countByName(keyword)
            // This is ceiling division: size 41 with pageSize 20 gives 40 / 20 + 1 = 3. Size 0
            // gives -1 / 20 + 1 = 1, because integer division truncates toward zero.
            val totalPage: Int = (size - 1) / pageSize + 1
            result.totalSize = size
            result.totalPageNum = totalPage
            result.datas = dao.searchByName(keyword, start, max)
        }
        return result
    }

    /**
     * 获取 category 集合
     * @param mode 显示类型，默认 排序， 2.按数量排序，其他为按拼音排序
     * @return category 集合
     */
    override suspend fun getChildren(mode: Int): List<SolviraTag> {
        return getChildrenByParentId(0, mode)
    }

    /**
     * 相应的sort和parentId查询子目录
     * @param mode 0: 按名字排序; 2: 按总数排序
     * @param parentId parent Tag
     * @return category 集合
     */
    override suspend fun getChildrenByParentId(parentId: Long, mode: Int): List<SolviraTag> {
        // Mode 2 keeps the DAO's item-total order; any other mode re-sorts the pinyin query in
        // memory.
        if (mode == 2) {
            return dao.findChildrenByItemTotal(parentId, 0).also {
                fillChildCounts(it)
            }
        } else {
            return dao.findChildrenByPinyin(parentId, 0).also {
                fillChildCounts(it)
            }.sortedWith(compareBy(
                {
                    // Names whose first pinyin character is not a letter (digit, symbol, empty or
                    // null) get -1 and sort before letter names; ties then sort by pinYinName.
                    if (it.pinYinName?.firstOrNull()?.isLetter() == true) 1 else -1
                },
                {
                    it.pinYinName
                },
            ))
        }
    }

    /**
     * 根据 tagId 查询到一级目录的路径
     * @param tagId 当前 tag id
     * @return 当前tag路径
     */
    override suspend fun getPathToTag(tagId: Long, stopTagId: Long): List<SolviraTag> {
        // The list starts with tagId itself and goes up. It ends after adding stopTagId, or
        // earlier when a parent id has no row.
        var startTag = dao.findById(tagId)
        val result = arrayListOf<SolviraTag>()
        while (startTag != null) {
            result.add(startTag)
            startTag = if (startTag.tagId != stopTagId) {
                dao.findById(startTag.parentId)
            } else {
                null
            }
        }
        return result
    }

    /**
     * 批量填充子节点数量
     * @param tags 子节点列表
     */
    override suspend fun fillChildCounts(tags: List<SolviraTag>) {
        // Each count query gets at most 30 ids. Tags with no returned count keep their old
        // childCount, and a duplicate tagId updates only its first match.
        tags.chunked(30).forEach {
            val ids = it.map { tag -> tag.tagId }
            val countList = dao.countChildrenByParent(ids)
            countList.forEach { solviraTagChildCount ->
                val match = tags.firstOrNull { tag -> tag.tagId == solviraTagChildCount.parentId }
                match?.childCount = solviraTagChildCount.childCount
            }
        }
    }

    fun getDao(): SolviraTagDao = dao

    fun getLastUpdateTime(): Long = dao.getLatestUpdateTime()

    fun insertTags(tags: List<SolviraTag>) = dao.insertOrReplace(tags)

    fun getChildTagIds(tagId: Long, limitLevel: Int, maxSize: Int): List<Long> =
        dao.findTagIdsInTree(tagId, limitLevel, maxSize)

    /**
     * A null tag is ignored without any write.
     */
    fun saveTag(tag: SolviraTag?) {
        if (tag != null) {
            dao.insertEntity(tag)
        }
    }

}
