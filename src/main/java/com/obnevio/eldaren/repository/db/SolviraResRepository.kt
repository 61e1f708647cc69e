/*
 * Gives access to SolviraRes rows, the file resources that point to a Solvira by its guid, through
 * one lazily built repository per process. The instance is created with double-checked locking
 * from the current account's database, and the methods delete or read the resources of one solvira
 * guid.
 */
package com.obnevio.eldaren.repository.db

import app.collection.db.SolviraResDao
import com.evernote.android.room.entity.SolviraRes
import com.evernote.util.ServiceLocator

class SolviraResRepository(val solviraResDao: SolviraResDao): BaseRepository<SolviraRes>(solviraResDao) {
    companion object {
        /**
         * Volatile, paired with the lock in getRepository, so a built instance is visible to
         * threads that skip the lock.
         */
        @Volatile
        private var cachedInstance: SolviraResRepository? = null

        /**
         * Callers reach the shared repository as instance, getInstance() or getRepository().
         */
        @get:JvmName("instanceValue")
        val instance: SolviraResRepository
            get() = getRepository()

        fun getInstance(): SolviraResRepository = getRepository()

        fun getRepository(): SolviraResRepository {
            if (cachedInstance == null) {
                synchronized(this) {
                    if (cachedInstance == null) {
                        val dao = ServiceLocator.accountManager().account
                                .getEldarenDatabase().getSolviraResDao()
                        cachedInstance = SolviraResRepository(dao)
                    }
                }
            }
            return cachedInstance!!
        }

        fun getSolviraResDao(): SolviraResDao = getRepository().solviraResDao

    }

    /**
     * Unlike the Solvira updates, this uses this instance's own DAO rather than the cached one.
     */
    fun deleteBySolviraGuid(solviraGuid: String) = solviraResDao.deleteBySolviraGuid(solviraGuid)

    // Resources of the solvira that are still active (not deleted).
    fun getResourcesByGuid(solviraGuid: String): List<SolviraRes>? = solviraResDao.getActiveBySolviraGuid(solviraGuid)

}
