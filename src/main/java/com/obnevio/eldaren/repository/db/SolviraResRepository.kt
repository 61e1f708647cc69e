package com.obnevio.eldaren.repository.db

import app.collection.db.SolviraResDao
import com.evernote.android.room.entity.SolviraRes
import com.evernote.util.ServiceLocator

class SolviraResRepository(val solviraResDao: SolviraResDao): BaseRepository<SolviraRes>(solviraResDao) {
    companion object {
        /**
         * Volatile so the unlocked null check sees only a fully built instance.
         */
        @Volatile
        private var instance: SolviraResRepository? = null

        fun getRepository(): SolviraResRepository {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        // The DAO comes from the account current at the first call and is kept
                        // afterwards.
                        val dao = ServiceLocator.accountManager().account
                                .eldarenDatabase.getSolviraResDao()
                        instance = SolviraResRepository(dao)
                    }
                }
            }
            return instance!!
        }

        fun getSolviraResDao(): SolviraResDao = getRepository().solviraResDao

    }

}
