/*
 * Creates the co_space_member table with a composite primary key on user_id and space_id, plus one
 * index on each of those two columns. Both public entry points go through createTable. That method
 * throws for a maxVersion below 130 and otherwise runs create. upgrade fixes maxVersion at 140,
 * while upgradeTo takes it from the caller.
 */
package app.cooperation

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.util.logging.Logger

object SpaceMemberTableUpgrade {

    private val logger: Logger = Logger.getLogger(SpaceMemberTableUpgrade::class.java.simpleName)

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(database: SQLiteDatabase) {
        createTable(database, "co_space_member", 140)
    }

    @Throws(SQLException::class)
    private fun createTable(database: SQLiteDatabase, tableName: String, maxVersion: Int) {
        // Every maxVersion from 130 up produces the same schema. For example, upgradeTo(db, 129)
        // throws a RuntimeException, which is not an SQLException, before touching the database.
        when {
            maxVersion < 130 -> {
                throw RuntimeException("Please write the upgrade routine for version:$maxVersion")
            }

            else -> create(database, tableName)
        }
    }

    @Throws(SQLException::class)
    private fun create(database: SQLiteDatabase, tableName: String) {
        with(StringBuilder()) {
            val sql = append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("user_id VARCHAR,")
                    .append("space_id VARCHAR,")
                    .append("avatar_url VARCHAR,")
                    .append("user_name VARCHAR,")
                    .append("role INTEGER,")
                    .append("join_time INTEGER,")
                    .append("is_active BOOLEAN,")
                    .append("PRIMARY KEY (user_id, space_id)")
                    .append(");")
                    .toString()
            database.execSQL(sql)
        }
        // IF NOT EXISTS on the table and on both indexes lets this run again on an existing
        // database without failing.
        database.execSQL("CREATE INDEX IF NOT EXISTS ${tableName}_user_id ON $tableName (user_id)")
        database.execSQL("CREATE INDEX IF NOT EXISTS ${tableName}_space_id ON $tableName (space_id)")
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgradeTo(database: SQLiteDatabase, maxVersion: Int) {
        createTable(database, "co_space_member", maxVersion)
    }
}
