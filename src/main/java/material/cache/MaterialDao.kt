/*
 * Converts library materials to library_data rows and back. toValues builds the column values that
 * both insert and update write, storing booleans as 1 or 0 and joining the mark list with commas.
 * fromCursor reverses that mapping column by column through the small Cursor helpers, which return
 * defaults for absent columns. update matches rows on the guid column against the material's
 * materialId, so materialId must be set before an update can find its row.
 */
package material.cache

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.obnevio.library.bean.Material

/** Maps a library Material to and from a row of library_data (rows are keyed by `guid`). */
object MaterialDao {

    /** Inserts the material; returns the new row id, or -1 on failure. */
    fun insert(db: SQLiteDatabase, material: Material): Long =
        db.insert(Tables.LibraryDataTable.TABLE_NAME, null, toValues(material))

    /** Writes the material over the row with its guid; returns the number of rows changed. */
    fun update(db: SQLiteDatabase, material: Material): Int =
        db.update(Tables.LibraryDataTable.TABLE_NAME, toValues(material), "`guid` = ?", arrayOf(material.materialId))

    /** Reads every row of the cursor, then closes it. */
    fun fromCursor(cursor: Cursor?): ArrayList<Material> {
        val list = ArrayList<Material>()
        // use closes the cursor even if reading throws. A null cursor skips the block and returns
        // an empty list.
        cursor?.use { c ->
            while (c.moveToNext()) {
                list.add(Material().apply {
                    id = c.int("_id")
                    materialId = c.str("guid")
                    name = c.str("name")
                    resourceHash = c.str("resource_hash")
                    resourceSize = c.long("resource_size")
                    audioLength = c.long("audio_length")
                    videoLength = c.long("video_length")
                    mime = c.str("mime")
                    extension = c.str("extension")
                    createTime = c.long("create_time")
                    updateTime = c.long("update_time")
                    clientUpdateTime = c.long("client_update_time")
                    syncTime = c.long("sync_time")
                    status = c.int("status")
                    syncState = c.int("sync_state")
                    // Flags are stored as integers, and only exactly 1 reads as true. So 0, any
                    // other number, or an absent column (read as 0) gives false.
                    active = c.int("active") == 1
                    dirty = c.int("dirty") == 1
                    hasLocalFile = c.int("has_local_file") == 1
                    hasDirtyFile = c.int("has_dirty_file") == 1
                    localFilePath = c.str("local_file_path")
                    localCoverImagePath = c.str("local_cover_image_path")
                    accountId = c.str("account_id")
                    content = c.str("content")
                    transferType = c.int("transfer_type")
                    translateState = c.int("translate_state")
                    // mark is stored as comma-separated text. For example, "1, 2,x" splits and
                    // trims to "1", "2" and "x", and keeps [1, 2], dropping parts that are not
                    // integers. A null column leaves mark null.
                    mark = c.str("mark")?.split(',')?.mapNotNull { it.trim().toIntOrNull() }
                    source = c.int("source")
                })
            }
        }
        return list
    }

    private fun toValues(m: Material) = ContentValues().apply {
        put("guid", m.materialId)
        put("name", m.name)
        put("resource_hash", m.resourceHash)
        put("resource_size", m.resourceSize)
        put("audio_length", m.audioLength)
        put("video_length", m.videoLength)
        put("mime", m.mime)
        put("extension", m.extension)
        put("create_time", m.createTime)
        put("update_time", m.updateTime)
        put("client_update_time", m.clientUpdateTime)
        put("sync_time", m.syncTime)
        put("status", m.status)
        put("sync_state", m.syncState)
        put("active", if (m.active) 1 else 0)
        put("dirty", if (m.dirty) 1 else 0)
        put("has_local_file", if (m.hasLocalFile) 1 else 0)
        put("has_dirty_file", if (m.hasDirtyFile) 1 else 0)
        put("local_file_path", m.localFilePath)
        put("local_cover_image_path", m.localCoverImagePath)
        put("account_id", m.accountId)
        put("content", m.content)
        put("transfer_type", m.transferType)
        put("translate_state", m.translateState)
        // Joins mark back with plain commas, so [1, 2] becomes "1,2". A null list writes null,
        // which fromCursor reads back as null.
        put("mark", m.mark?.joinToString(","))
        put("source", m.source)
    }

    private fun Cursor.index(column: String) = getColumnIndex(column)
    /**
     * An absent column (index -1) or an SQL NULL gives null instead of an exception.
     */
    private fun Cursor.str(column: String): String? = index(column).let { if (it < 0 || isNull(it)) null else getString(it) }
    /**
     * An absent column gives 0 rather than an exception; long below uses 0L in the same way.
     */
    private fun Cursor.int(column: String): Int = index(column).let { if (it < 0) 0 else getInt(it) }
    private fun Cursor.long(column: String): Long = index(column).let { if (it < 0) 0L else getLong(it) }
}
