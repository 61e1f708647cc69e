/*
 * Room queries for the collection_comment table, added to the shared writes from BaseDao. Lookups
 * by solvira_guid and the list of solvira_guids skip comments whose state is 0. Lookup by the
 * comment's own guid does not skip them.
 */
package app.collection.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.evernote.android.room.entity.SolviraComment

/**
 * 评论的数据库操作
 */
@Dao
interface CollectionCommentDao : BaseDao<SolviraComment> {

    /**
     * Changes the state alone, so setting it to 0 hides the comment from the state-filtered
     * queries.
     */
    @Query("update collection_comment set `state` = :state where `guid`= :solviraCommentGuid")
    fun updateStateByGuid(solviraCommentGuid: String?, state: Int)

    @Query("select * from collection_comment where `guid` = :solviraCommentGuid ")
    fun findByGuid(solviraCommentGuid: String?): SolviraComment?

    @Query("select * from collection_comment where `solvira_guid` = :solviraGuid  and state != 0")
    fun findBySolviraGuid(solviraGuid: String?): List<SolviraComment>

    @Query("select solvira_guid from collection_comment where state != 0 group by solvira_guid")
    fun findSolviraGuids(): List<String?>

    @Query("select count(*) from collection_comment where `solvira_guid` = :solviraGuid  and state != 0")
    fun countBySolviraGuid(solviraGuid: String?): Int

    /**
     * Runs caller-built SQL; the selected columns are mapped onto SolviraComment by name.
     */
    @RawQuery
    fun rawQuery(query: SupportSQLiteQuery): List<SolviraComment>
}
