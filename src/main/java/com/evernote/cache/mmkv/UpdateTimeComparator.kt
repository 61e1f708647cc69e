/*
 * Orders cache entries by update time, ascending, after casting both arguments to the entry type.
 */
package com.evernote.cache.mmkv

import com.evernote.cache.mmkv.MmkvCache.CacheItem

internal class UpdateTimeComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int = (o1 as CacheItem).updateTime
        .compareTo((o2 as CacheItem).updateTime)
}
