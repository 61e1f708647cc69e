package material.cache

import android.database.sqlite.SQLiteDatabase

/**
 * The account database's library_data table: one row per library material, with the columns that
 * MaterialDao and MaterialRepository read and write.
 */
object LibraryDataTableUpgrade {

    /** Creates the table when it is missing (IF NOT EXISTS makes a repeat call a no-op). */
    @JvmStatic
    fun createTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ${Tables.LibraryDataTable.TABLE_NAME} ("
                + "_id INTEGER PRIMARY KEY,"
                + "guid TEXT,"
                + "name TEXT,"
                + "resource_hash TEXT,"
                + "resource_size INTEGER,"
                + "audio_length INTEGER,"
                + "video_length INTEGER,"
                + "mime TEXT,"
                + "extension TEXT,"
                + "create_time INTEGER,"
                + "update_time INTEGER,"
                + "client_update_time INTEGER,"
                + "sync_time INTEGER,"
                + "status INTEGER,"
                + "sync_state INTEGER,"
                + "active INTEGER,"
                + "dirty INTEGER,"
                + "has_local_file INTEGER,"
                + "has_dirty_file INTEGER,"
                + "local_file_path TEXT,"
                + "local_cover_image_path TEXT,"
                + "account_id TEXT,"
                + "content TEXT,"
                + "transfer_type INTEGER,"
                + "translate_state INTEGER,"
                + "mark TEXT,"
                + "source INTEGER,"
                + "${Tables.LibraryDataTable.materialId} TEXT,"
                + "${Tables.LibraryDataTable.materialInfo} TEXT,"
                + "${Tables.LibraryDataTable.materialAuthor} TEXT,"
                + "${Tables.LibraryDataTable.materialSource} TEXT,"
                + "${Tables.LibraryDataTable.materialCustomURL} TEXT,"
                + "${Tables.LibraryDataTable.materialCustomAuthor} TEXT);")
    }
}
