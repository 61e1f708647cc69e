/*
 * Declares Room reads and writes for the collections table on top of the replace-on-conflict
 * writes from BaseDao; single-row methods pick the row by guid. Most updates set one column of one
 * row and leave the rest alone, and a guid that matches nothing changes nothing. The is_dirty and
 * is_new_collection columns are written as Int and read back as Boolean.
 */
package app.collection.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraWithRelation

/**
 * 使用注解，这个类里面的sql语句会在RoomProcessor中被编译为实现类
 */
@Dao
interface SolviraDao : BaseDao<Solvira> {

    /**
     * Serves as an existence check: 0 means no row has this guid, and a null argument always gives
     * 0.
     */
    @Query("select count(*) from collections where `guid` = :solviraGuid")
    fun countByGuid(solviraGuid: String?): Int

    @Query("update collections set `is_new_collection` = :isNewCollection where `guid`= :solviraGuid")
    fun updateNewCollection(solviraGuid: String?, isNewCollection: Int)

    @Query("update collections set `content_time` = :contentSyncTime where `guid`= :solviraGuid")
    fun updateContentTime(solviraGuid: String?, contentSyncTime: Long)

    /**
     * Null both when no row matches and when the stored content_time is NULL.
     */
    @Query("select content_time from collections where `guid` = :solviraGuid")
    fun getContentTime(solviraGuid: String?): Long?

    @Query("select is_dirty from collections where `guid` = :solviraGuid")
    fun isDirty(solviraGuid: String?): Boolean

    /**
     * A nonzero stored value reads as true.
     */
    @Query("select is_new_collection from collections where `guid` = :solviraGuid")
    fun isNewCollection(solviraGuid: String?): Boolean

    @Query("select tags from collections where `guid`= :solviraGuid")
    fun getTags(solviraGuid: String?): String?

    @Query("select * from collections where `is_new_collection` = 1 order by `collect_time` desc ")
    fun getNewCollections(): List<Solvira>

    /**
     * Unordered. A row qualifies if either flag is 1, for example is_new_collection 0 with
     * is_dirty 1.
     */
    @Query("select * from collections where (`is_new_collection` = 1  or `is_dirty`==1 )")
    fun getNewOrDirty(): List<Solvira>

    @Query("update collections set `is_dirty` = :isDirty where `guid`= :solviraGuid")
    fun updateDirty(solviraGuid: String?, isDirty: Int)

    @RawQuery
    fun rawQuery(query: SupportSQLiteQuery): List<Solvira>

    @Query("update collections set `is_archive` = :isArchive where `guid`= :solviraGuid")
    fun updateArchive(solviraGuid: String?, isArchive: Int)

    @Query("update collections set `is_star` = :isStar where `guid`= :solviraGuid")
    fun updateStar(solviraGuid: String?, isStar: Int)

    @Query("update collections set `tags` = :tags where `guid`= :solviraGuid")
    fun updateTags(solviraGuid: String?, tags: String?)

    @Query("update collections set `attributes` = :attrs where `guid`= :solviraGuid")
    fun updateAttributes(solviraGuid: String?, attrs: String)

    @Query("update collections set `read_time` = :readTime where `guid`= :solviraGuid")
    fun updateReadTime(solviraGuid: String?, readTime: Long)

    /**
     * Sets all four thumbnail columns in one statement, so they always come from the same call.
     */
    @Query("update collections set `thumbnail`=:thumbnail,`thumbnail_width`=:width,`thumbnail_height`=:height,`thumbnail_size`=:size where `guid`= :solviraGuid")
    fun updateThumbnail(
        solviraGuid: String?,
        thumbnail: String?,
        width: Int,
        height: Int,
        size: Long
    )

    @Query("update collections set `title` = :title where `guid`= :solviraGuid")
    fun updateTitle(solviraGuid: String?, title: String)

    /**
     * Unlike updateTitle, both values may be null here and are then stored as NULL.
     */
    @Query("update collections set `title` = :title , `item_desc` = :desc where `guid`= :solviraGuid")
    fun updateTitleAndDesc(solviraGuid: String?, title: String?, desc: String?)

    /**
     * At most ten rows, latest read_time first; rows with read_time 0 never appear.
     */
    @Query("select * from collections where `read_time` > 0 order by read_time desc limit 10")
    fun getRecentlyRead(): List<Solvira>

    /**
     * Null when no row has this guid.
     */
    @Query("select * from collections where `guid` = :solviraGuid")
    fun get(solviraGuid: String?): Solvira?

    @Transaction
    @Query("select * from collections where `guid` = :solviraGuid")
    fun getWithRelation(solviraGuid: String?): SolviraWithRelation?

}
