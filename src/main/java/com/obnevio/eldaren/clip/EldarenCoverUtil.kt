/*
 * Decides whether an image is big enough to be a cover, reading only its pixel bounds and never
 * its pixels. The width and height limits are read from ConfigManager once, when the object is
 * first used.
 */
package com.obnevio.eldaren.clip

import android.graphics.BitmapFactory
import app.config.ConfigManager

object EldarenCoverUtil {

    // 小于的图片就剔除
    private val FILTER_WIDTH = ConfigManager.getInstance().getConfig("filter_cover_width", 504)
    private val FILTER_HEIGHT = ConfigManager.getInstance().getConfig("filter_cover_height", 378)

    fun filterImage(bytes: ByteArray) = run {
        // getRatio yields (width, height), so second is the height and first the width, matching
        // the parameter order of filterImage.
        getRatio(bytes).run {
            filterImage(second, first)
        }
    }

    /**
     * Both sides must be strictly greater, so an image exactly at a limit is rejected.
     */
    fun filterImage(height:Int, width:Int) = (height > FILTER_HEIGHT.toInt() && width > FILTER_WIDTH.toInt())

    fun getRatio(bytes: ByteArray): Pair<Int, Int> {
        val options = BitmapFactory.Options()
        // Only outWidth and outHeight are filled. Undecodable input leaves outWidth at -1, so
        // filterImage returns false for it.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        val width = options.outWidth
        val height = options.outHeight
        return width to height
    }

    fun getRatio(filePath: String): Pair<Int, Int> {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        val width = options.outWidth
        val height = options.outHeight
        return width to height
    }

}
