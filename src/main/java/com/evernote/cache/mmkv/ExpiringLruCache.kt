/*
 * Bounds cache entries by the stored size of their content, and deletes an entry's stored values
 * when the LRU evicts it.
 */
package com.evernote.cache.mmkv

import android.util.LruCache
import com.evernote.cache.mmkv.MmkvCache.CacheItem

class ExpiringLruCache(private val cache: MmkvCache, maxSize: Int) :
    LruCache<String, CacheItem>(maxSize) {

    override fun sizeOf(key: String?, value: CacheItem?): Int = value?.size ?: 0

    override fun entryRemoved(
        evicted: Boolean,
        key: String?,
        oldValue: CacheItem?,
        newValue: CacheItem?
    ) {
        // Explicit removes and replacements pass evicted as false, so their stored data stays.
        if (evicted && !key.isNullOrEmpty()) cache.remove(key)
    }
}
