/*
 * Base for Room repositories: wraps a BaseDao so subclasses inherit insert and update, both marked
 * for worker threads.
 */
package com.obnevio.eldaren.repository.db

import androidx.annotation.WorkerThread
import app.collection.db.BaseDao

open class BaseRepository<T>(private val dao: BaseDao<T>) {

    @WorkerThread
    fun insert(obj: T) = dao.insertEntity(obj)

    @WorkerThread
    fun update(obj: T) = dao.updateEntity(obj)
}
