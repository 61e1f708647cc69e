/*
 * Room data access for the solvira_tag table: id lookup, subtree listing, bulk upsert, child
 * counts, ordered child lists and paged name search. The subtree query is a recursive CTE that
 * starts at tagId as level 1 and follows parent_id links while the level is below limitLevel,
 * returning at most maxSize ids. Unlike the other reads, the subtree query and the latest-update
 * lookup do not filter on is_deleted. The child listings take the deleted flag as a parameter.
 */
package app.collection.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTag

@Dao
interface SolviraTagDao : BaseDao<SolviraTag> {

    @Query("select * from solvira_tag where tag_id = :id and is_deleted = 0 limit 1")
    fun findById(id: Long): SolviraTag?

    @Query("WITH cte(tag_id,level) as ( select t.tag_id,1 from solvira_tag as t where t.tag_id =:tagId union all select t.tag_id,cte.level+1 from solvira_tag as t inner join cte on t.parent_id = cte.tag_id and cte.level < :limitLevel) select tag_id from cte limit :maxSize")
    fun findTagIdsInTree(tagId: Long, limitLevel: Int, maxSize: Int): List<Long>

    /**
     * REPLACE makes SQLite delete any existing row with a conflicting key before inserting, so
     * re-synced tags overwrite older copies.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(tags: List<SolviraTag>)

    /**
     * Looks across all rows, deleted ones included.
     */
    @Query("SELECT update_time FROM solvira_tag order by update_time desc limit 1")
    fun getLatestUpdateTime(): Long

    /**
     * Room fills this from the parentId and childCount column aliases, which must match these
     * property names.
     */
    data class CountResult(val childCount: Int, val parentId: Long)

    /**
     * A parent with no undeleted children yields no row, so ids missing from the result mean a
     * count of zero.
     */
    @Query("select parent_id as parentId,count(tag_id) as childCount from solvira_tag where parent_id in(:ids) and is_deleted = 0 group by parent_id")
    fun countChildrenByParent(ids: List<Long>): List<CountResult>

    @Query(
        "select * from solvira_tag where parent_id = :parentId and is_deleted =:isDelete " +
                "order by pin_yin_name asc"
    )
    fun findChildrenByPinyin(parentId: Long, isDelete: Int): List<SolviraTag>

    @Query(
        "select * from solvira_tag where parent_id = :parentId and is_deleted =:isDelete order by item_total desc"
    )
    fun findChildrenByItemTotal(parentId: Long, isDelete: Int): List<SolviraTag>

    /**
     * In SQLite, LIMIT a, b means skip a rows and return b, so endIndex acts as a page size; for
     * example, 20, 10 returns rows 21 to 30.
     */
    @Query("select * from solvira_tag where tag_name like '%' || :key || '%' and is_deleted = 0 order by tag_name limit :startIndex , :endIndex")
    fun searchByName(key: String, startIndex: Int, endIndex: Int): List<SolviraRelationNode>?

    @Query("select count(tag_id) from solvira_tag where tag_name like '%' || :key || '%' and is_deleted = 0")
    fun countByName(key: String): Int
}
