package com.obnevio.extensions

import android.util.LruCache

/**
 * Least-recently-used cache of loaded scripts by file name, sized in characters: at most maxSize
 * in all, and a script longer than maxScriptSize is not kept.
 */
internal class ScriptCache(maxSize: Int, private val maxScriptSize: Int) {
    private val cache = object : LruCache<String, String>(maxSize) {
        override fun sizeOf(key: String, value: String) = value.length
    }

    operator fun get(name: String): String? = cache.get(name)

    fun put(name: String, script: String) {
        if (script.length <= maxScriptSize) cache.put(name, script)
    }
}
