/*
 * Creates the co_space_notebook table, keyed by a non-null guid, and an index on space_id. The two
 * public methods differ only in maxVersion: upgrade fixes it at 140 and upgradeTo takes the
 * caller's value. createTable throws a RuntimeException below 130 before any SQL runs.
 */
package app.cooperation

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

object SpaceNotebookTableUpgrade {

    private val logger: Logger = Logger.getLogger(SpaceNotebookTableUpgrade::class.java.simpleName)

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(database: SQLiteDatabase) {
        createTable(database, "co_space_notebook", 140)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgradeTo(database: SQLiteDatabase, maxVersion: Int) {
        createTable(database, "co_space_notebook", maxVersion)
    }

    @Throws(SQLException::class)
    private fun createTable(database: SQLiteDatabase, tableName: String, maxVersion: Int) {
        when {
            // For example, maxVersion 129 throws, while 130 creates the table.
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
            // The table statement runs before the index statement, because CREATE INDEX needs the
            // table to exist.
            val sql = append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("guid VARCHAR PRIMARY KEY NOT NULL,")
                    .append("name VARCHAR,")
                    .append("space_id VARCHAR,")
                    .append("create_user_id VARCHAR,")
                    .append("update_user_id VARCHAR,")
                    .append("create_time INTEGER,")
                    .append("update_time INTEGER,")
                    .append("has_outer INTEGER,")
                    .append("is_active INTEGER")
                    .append(");")
                    .toString()

            database.execSQL(sql)
        }
        // The index name is derived from the table name, giving co_space_notebook_space_id here,
        // and IF NOT EXISTS keeps a second run from failing.
        database.execSQL("CREATE INDEX IF NOT EXISTS ${tableName}_space_id ON $tableName (space_id)")
    }
}
