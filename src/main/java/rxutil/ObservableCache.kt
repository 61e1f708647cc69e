package rxutil

import io.reactivex.Completable

/** Work kept by key across activity instances (see ObservableKeys.cacheAs), so a recreated screen joins it instead of starting it again. */
object ObservableCache {
    private val entries = HashMap<String, Completable>()

    /** The work kept under [key], or null. */
    @JvmStatic
    fun get(key: String): Completable? = synchronized(entries) { entries[key] }

    internal fun put(key: String, work: Completable) = synchronized(entries) { entries[key] = work }

    internal fun remove(key: String) = synchronized(entries) { entries.remove(key) }
}
