/*
 * Keeps a map per database from DAO class to instance. get returns the same DAO for a database and
 * type until clear drops that database's whole map.
 */
package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AbstractAccount
import java.util.concurrent.ConcurrentHashMap

/** Keeps one account's DAOs per database until the database is cleared. */
class DaoCacheImpl(private val account: AbstractAccount) : DaoCache {

    private val daos = ConcurrentHashMap<SQLiteDatabase, ConcurrentHashMap<Class<*>, Any>>()

    /**
     * The cast holds because each entry is stored under the class its factory was given.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> get(db: SQLiteDatabase, type: Class<T>, factory: (SQLiteDatabase) -> T): T =
        daos.getOrPut(db) { ConcurrentHashMap() }.getOrPut(type) { factory(db) } as T

    override fun clear(db: SQLiteDatabase) {
        daos.remove(db)
    }
}
