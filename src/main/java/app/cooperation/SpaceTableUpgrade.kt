/*
 * Creates the co_space table, keyed by a non-null guid, with indexes on owner_user_id and
 * update_user_id. Unlike the other space tables, the SQL is built inline in createTable, which
 * logs an info message before running it. upgrade passes maxVersion 140 and upgradeTo passes the
 * caller's value. Any value below 130 throws a RuntimeException without touching the database.
 */
package app.cooperation

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

object SpaceTableUpgrade {

    /**
     * This java.util.logging logger is named after the simple class name and records the creation
     * message in createTable.
     */
    private val logger = Logger.getLogger(SpaceTableUpgrade::class.java.simpleName)

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(database: SQLiteDatabase) {
        createTable(database, "co_space", 140)
    }

    @Throws(SQLException::class)
    private fun createTable(database: SQLiteDatabase, tableName: String, maxVersion: Int) {
        when {
            maxVersion < 130 -> {
                throw RuntimeException("Please write the upgrade routine for version:$maxVersion")
            }
            else -> {
                logger.info("Create cooperation space table.")

                with(StringBuilder()) {
                    // Every column line ends with a comma except shardId, the last one, because
                    // the closing parenthesis follows it directly.
                    val sql = append("CREATE TABLE IF NOT EXISTS ")
                            .append(tableName)
                            .append(" (")
                            .append("guid VARCHAR PRIMARY KEY NOT NULL,")
                            .append("name VARCHAR,")
                            .append("join_permission INTEGER,")
                            .append("owner_user_id VARCHAR,")
                            .append("owner_user_name VARCHAR,")
                            .append("update_user_id VARCHAR,")
                            .append("update_user_name VARCHAR,")
                            .append("create_time INTEGER,")
                            .append("update_time VARCHAR,")
                            .append("is_sharing INTEGER,")
                            .append("note_count INTEGER,")
                            .append("notebook_count INTEGER,")
                            .append("member_count INTEGER,")
                            .append("is_active INTEGER,")
                            .append("shardId VARCHAR")
                            .append(");")
                            .toString()
                    database.execSQL(sql)
                }

                // Both indexes are created after the table. Their names prefix the table name, as
                // in co_space_owner_user_id, and IF NOT EXISTS allows repeated runs.
                database.execSQL("CREATE INDEX IF NOT EXISTS ${tableName}_owner_user_id ON $tableName (owner_user_id)")
                database.execSQL("CREATE INDEX IF NOT EXISTS ${tableName}_update_user_id ON $tableName (update_user_id)")
            }
        }
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgradeTo(database: SQLiteDatabase, maxVersion: Int) {
        createTable(database, "co_space", maxVersion)
    }
}
