package locking

import java.io.IOException
import java.util.concurrent.locks.ReentrantLock

/**
 * Locks per guid (a note's or a resource's), so its files are not changed or cleaned while a
 * thread works on them. Locks are reentrant; each lock needs its unlock.
 */
open class ResourceLocker protected constructor() {

    private val locks = HashMap<String, ReentrantLock>()

    fun lock(guid: String?) {
        while (true) {
            val lock = synchronized(locks) { locks.getOrPut(guid.toString()) { ReentrantLock() } }
            lock.lock()
            if (synchronized(locks) { locks[guid.toString()] === lock }) return
            lock.unlock()
        }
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

    /** Whether any guid is locked now. */
    fun isLocked(): Boolean = synchronized(locks) { locks.values.any { it.isLocked } }

    companion object {
        private val INSTANCE = ResourceLocker()

        @JvmStatic
        fun getInstance(): ResourceLocker = INSTANCE
    }
}
