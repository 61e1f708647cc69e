package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase

/** The DAOs an account keeps for each of its open databases. */
interface DaoCache {

    /** The DAO of [type] for [db], made by [factory] on first use. */
    fun <T : Any> get(db: SQLiteDatabase, type: Class<T>, factory: (SQLiteDatabase) -> T): T

    /** Drops every DAO kept for [db]. */
    fun clear(db: SQLiteDatabase)
}
