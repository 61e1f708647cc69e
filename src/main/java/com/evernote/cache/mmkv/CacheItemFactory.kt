/*
 * Builds a cache entry for a key from its stored write time and the stored size of its content
 * value.
 */
package com.evernote.cache.mmkv

import com.evernote.cache.mmkv.MmkvCache.CacheItem
import com.tencent.mmkv.MMKV

internal class CacheItemFactory(private val cache: MmkvCache, private val mmkv: MMKV) :
    (String) -> CacheItem {
    override fun invoke(key: String) = CacheItem(
        key,
        cache.getLong(key),
        mmkv.getValueSize(MmkvCache.readContent(cache, key))
    )
}
