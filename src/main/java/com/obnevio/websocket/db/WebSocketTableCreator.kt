/*
 * Builds and runs the CREATE TABLE statement for a table with id, type and data text columns,
 * logging the SQL when the logger tag allows INFO.
 */
package com.obnevio.websocket.db

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import org.jetbrains.anko.AnkoLogger

object WebSocketTableCreator : AnkoLogger {

    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        // Versions below 128 have no routine here and throw instead of creating anything.
        if (version < 128) {
            throw RuntimeException("Please write the upgrade routine for version:$version")
        }
        val sql = ("CREATE TABLE IF NOT EXISTS $tableName ("
                + "id VARCHAR (36) NOT NULL PRIMARY KEY, "
                + "type VARCHAR (36) DEFAULT (''), "
                + "data  VARCHAR (4096) DEFAULT (''));")
        val tag = loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, sql)
        }
        db.execSQL(sql)
    }
}
