/*
 * Contract for reading string and long values by key and removing entries.
 */
package cache

interface PreferenceStore {
    fun getValue(key: String): String?
    fun putLong(key: String, dbPriority: String, lastLikeCreateTime: Long)
    fun getLong(key: String): Long
    fun remove(key: String)
}
