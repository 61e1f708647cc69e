package com.evernote.widget

import android.graphics.Bitmap
import android.util.LruCache

/**
 * Bitmaps drawn for home-screen widgets, kept by key up to an eighth of the heap; emptied when
 * the app's UI is hidden.
 */
object WidgetCache {

    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    @JvmStatic
    fun getCache(): LruCache<String, Bitmap> = cache
}
