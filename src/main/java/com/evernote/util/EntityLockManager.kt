package com.evernote.util

import com.evernote.client.AbstractAccount
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock

/**
 * Locks per entity guid (notebook, note), so a thread can read or change an entity while sync
 * can't replace it. Locks are reentrant; each lock needs its unlock. Sync may give an entity a
 * new guid; the guid_updates table keeps old_guid -> new_guid until then.
 */
class EntityLockManager private constructor() {

    private val locks = HashMap<String, ReentrantLock>()

    fun lock(guid: String?) {
        val lock = synchronized(locks) { locks.getOrPut(guid.toString()) { ReentrantLock() } }
        lock.lock()
    }

    /** Throws IOException when the calling thread doesn't hold the lock of [guid]. */
    @Throws(IOException::class)
    fun unlock(guid: String?) {
        synchronized(locks) {
            val lock = locks[guid.toString()]
            if (lock == null || !lock.isHeldByCurrentThread) {
                throw IOException("$guid is not locked by this thread")
            }
            lock.unlock()
            if (!lock.isLocked && !lock.hasQueuedThreads()) locks.remove(guid.toString())
        }
    }

    /** The entity's current guid: the newest guid sync gave it, else [guid] itself. */
    fun resolveGuid(account: AbstractAccount, guid: String?): String? {
        if (guid == null) return null
        account.getDatabase().readableDatabase.rawQuery(
                "SELECT new_guid FROM guid_updates WHERE old_guid=? ORDER BY usn DESC LIMIT 1", arrayOf(guid)).use {
            return if (it.moveToFirst()) it.getString(0) else guid
        }
    }

    /** The key an entity is locked and worked on under: its current guid. */
    fun getLockKey(account: AbstractAccount, guid: String?): String? = resolveGuid(account, guid)

    companion object {
        private val INSTANCE = EntityLockManager()

        @JvmStatic
        fun getInstance(): EntityLockManager = INSTANCE

        @JvmStatic
        fun instance(): EntityLockManager = INSTANCE
    }
}
