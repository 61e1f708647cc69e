/*
 * Adds an LRU cache in front of another MediaPathResolver, keyed by Uri. On a miss,
 * LruCache.create asks the wrapped resolver and stores the result. Later lookups for the same Uri
 * reuse that result until cacheSize other Uris evict it.
 */
package com.evernote.android.collect.util

import android.net.Uri
import androidx.collection.LruCache
import com.evernote.android.media.processor.MediaPathResolver
import java.util.concurrent.atomic.AtomicReference

/** To crate a cacheable [MediaPathResolver] implementation from any given [MediaPathResolver] implementation. */
class CacheablePathResolver(
    private val resolver: MediaPathResolver,
    private val cacheSize: Int = 16
) : MediaPathResolver {

    private val cache = object : LruCache<Uri, AtomicReference<String>>(cacheSize) {
        override fun create(key: Uri): AtomicReference<String> {
            return AtomicReference(resolver.resolve(key))
        }
    }

    override fun resolve(uri: Uri): String {
        // The !! relies on create always producing an entry, so every lookup returns a value.
        return cache[uri]!!.get()
    }
}
