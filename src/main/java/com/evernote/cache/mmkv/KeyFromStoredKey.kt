/*
 * Maps a stored key to its base key: the text before the first marker, or the whole key when there
 * is no marker.
 */
package com.evernote.cache.mmkv

internal object KeyFromStoredKey : (String) -> String? {
    override fun invoke(key: String): String? = key.split("@MMKVCache@")[0]
}
