/*
 * Keeps each value as three entries in the default MMKV instance: content, write time and expiry
 * duration. A size-bounded LRU tracks entry sizes and deletes the stored entries it evicts. The
 * first putLong seeds the LRU from what is already stored, and getValue removes expired entries.
 */
package com.evernote.cache.mmkv

import android.content.Context
import cache.PreferenceStore
import com.tencent.mmkv.MMKV
import java.util.concurrent.atomic.AtomicBoolean

/**
 * size is the LRU's byte budget; the default is 209,715,200, which fits in the Int the LRU takes.
 */
class MmkvCache(context: Context, size: Long = 200 * 1024 * 1024L) : PreferenceStore {

    /**
     * Runs before the property initializers below, so MMKV is set up before the LRU exists.
     */
    init {
        MMKV.initialize(context)
    }

    private val memoryCache = ExpiringLruCache(this, size.toInt())
    private val initialized = AtomicBoolean(false)

    @Suppress("MemberVisibilityCanBePrivate")
    data class CacheItem(
        val key: String,
        val updateTime: Long,
        val size: Int
    )

    private fun expireKey(key: String) = "$key@MMKVCache@_expire"
    private fun contentKey(key: String) = "$key@MMKVCache@_content"
    private fun timeKey(key: String) = "$key@MMKVCache@_time"

    override fun remove(key: String) {
        MMKV.defaultMMKV().removeValuesForKeys(arrayOf(expireKey(key), contentKey(key), timeKey(key)))
        memoryCache.remove(key)
    }

    override fun getLong(baseKey: String): Long {
        return MMKV.defaultMMKV().decodeLong(timeKey(baseKey), 0L)
    }

    override fun putLong(baseKey: String, value: String, expireTime: Long) {
        // On the first write, the entries already stored in MMKV are loaded into the LRU, oldest first.
        if (initialized.compareAndSet(false, true)) {
            val mmkv = MMKV.defaultMMKV()
            // Each base key appears three times; a repeat put replaces the item, which the LRU
            // does not count as an eviction. Oldest-first order leaves the newest entries as most
            // recently used.
            mmkv.allKeys()?.asSequence()?.map(
                KeyFromStoredKey
            )?.filterNotNull()?.map(CacheItemFactory(cache = this, mmkv = mmkv))
                ?.sortedWith(UpdateTimeComparator())?.forEach {
                    memoryCache.put(it.key, it)
                }
        }

        MMKV.defaultMMKV().run {
            val now = System.currentTimeMillis()
            encode(timeKey(baseKey), now)
            encode(contentKey(baseKey), value)
            encode(expireKey(baseKey), expireTime)
            memoryCache.put(baseKey, CacheItem(baseKey, now, getValueSize(contentKey(baseKey))))
        }
    }

    override fun getValue(key: String): String? {
        val expire = MMKV.defaultMMKV().decodeLong(expireKey(key), 0L)

        val lastUpdateTime = getLong(key)
        // A missing expiry reads as 0, so such an entry is removed on read, while -1 never
        // expires. Example: written at 1000 with expiry 500 and read at 1500 gives 500 >= 500, so
        // it is removed.
        if (System.currentTimeMillis() - lastUpdateTime >= expire && expire != -1L) {
            remove(key)
            return null
        }
        return MMKV.defaultMMKV().decodeString(contentKey(key))
    }

    companion object {
        internal fun readContent(cache: MmkvCache, key: String) = cache.contentKey(key)
    }
}
