/*
 * Creates the co_space_note table, keyed by a non-null guid, with no extra indexes. upgrade uses
 * maxVersion 140 and upgradeTo passes the caller's value. Both reach createTable, which throws a
 * RuntimeException below 130 and otherwise calls create.
 */
package app.cooperation

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

object SpaceNoteTableUpgrade {
    private val logger: Logger = Logger.getLogger(SpaceNoteTableUpgrade::class.java.simpleName)
    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(database: SQLiteDatabase) {
        createTable(database, "co_space_note", 140)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgradeTo(database: SQLiteDatabase, maxVersion: Int) {
        createTable(database, "co_space_note", maxVersion)
    }

    @Throws(SQLException::class)
    private fun createTable(database: SQLiteDatabase, tableName: String, maxVersion: Int) {
        // Any maxVersion of 130 or more, for example 140 or 200, creates the same table.
        when {
            maxVersion < 130 -> {
                throw RuntimeException("Please write the upgrade routine for version:$maxVersion")
            }
            else -> {
                create(database, tableName)
            }
        }
    }

    @Throws(SQLException::class)
    private fun create(database: SQLiteDatabase, tableName: String) {
        with(StringBuilder()) {
            // The built statement goes straight to execSQL through let. IF NOT EXISTS makes a
            // repeated run leave an existing table untouched, even if its columns differ from
            // these.
            append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid VARCHAR PRIMARY KEY NOT NULL, ")
                    .append("space_notebook_guid VARCHAR,")
                    .append("space_id VARCHAR,")
                    .append("has_outer_user INTEGER,")
                    .append("outer_user_count INTEGER,")
                    .append("is_active INTEGER")
                    .append(");")
                    .let {
                        database.execSQL(it.toString())
                    }
        }
    }

}
