package cache

import android.graphics.Bitmap
import android.util.LruCache

/** The app's in-memory cache of loaded bitmaps by uri, bounded to an eighth of the heap. */
class BitmapCache private constructor() {

    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    fun put(uri: String, bitmap: Bitmap) {
        cache.put(uri, bitmap)
    }

    fun get(uri: String): Bitmap? = cache.get(uri)

    fun contains(uri: String): Boolean = cache.get(uri) != null

    fun clear() {
        cache.evictAll()
    }

    companion object {
        private val INSTANCE by lazy { BitmapCache() }

        @JvmStatic
        fun getInstance(): BitmapCache = INSTANCE
    }
}
