/*
 * Declares Room queries for the collection_res table, scoped by solvira_guid and filtered on the
 * is_dirty and is_active flags, on top of the writes from BaseDao. Active rows split into a dirty
 * set (is_dirty 1) and a clean set (is_dirty 0).
 */
package app.collection.db

import androidx.room.Dao
import androidx.room.Query
import com.evernote.android.room.entity.SolviraRes

/**
 * 资源的数据库操作
 */
@Dao
interface SolviraResDao : BaseDao<SolviraRes> {

    @Query("select * from collection_res where `solvira_guid` = :solviraGuid and is_dirty = 1 and is_active = 1")
    fun getDirtyActive(solviraGuid: String?): List<SolviraRes>

    @Query("select * from collection_res where `solvira_guid` = :solviraGuid and is_dirty = 0 and is_active = 1")
    fun getCleanActive(solviraGuid: String?): List<SolviraRes>

    @Query("select * from collection_res where `solvira_guid` = :solviraGuid and is_active = 1")
    fun getActiveBySolviraGuid(solviraGuid: String?): List<SolviraRes>

    /**
     * Removes every row for the guid, whether active or not.
     */
    @Query("delete from collection_res where `solvira_guid` = :solviraGuid")
    fun deleteBySolviraGuid(solviraGuid: String?)

    @Query("select * from collection_res where `solvira_guid` = :solviraGuid")
    fun findBySolviraGuid(solviraGuid: String?): List<SolviraRes>

    /**
     * Changes only rows that match both solvira_guid and hash.
     */
    @Query("update collection_res set `is_dirty` = :isDirty where `solvira_guid`= :solviraGuid and hash =:hash")
    fun updateDirtyByHash(solviraGuid: String?, hash: String?, isDirty: Int)

}
