/*
 * Glide bitmap transformation that scales an image to cover the requested size and keeps its
 * top-left part. All instances are equal and share one hash and one disk cache key, so Glide
 * treats them as the same transformation.
 */
package com.obnevio.eldaren.widget

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.charset.Charset
import java.security.MessageDigest

class FitTopTransformation : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    override fun transform(
        pool: BitmapPool,
        bitmap: Bitmap,
        outWidth: Int,
        outHeight: Int,
    ): Bitmap {
        // Scales the source to cover outWidth by outHeight, then crops from the top-left corner.
        // The pool is left unused.
        val scale = maxOf(outWidth.toFloat() / bitmap.width, outHeight.toFloat() / bitmap.height)
        // Rounding can leave a scaled side one pixel short. maxOf keeps both sides at least the
        // output size, so the crop stays inside. Example: 100x200 into 50x50 gives scale 0.5, a
        // 50x100 bitmap, and its top 50 rows.
        val scaledWidth = maxOf(outWidth, Math.round(bitmap.width * scale))
        val scaledHeight = maxOf(outHeight, Math.round(bitmap.height * scale))
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
        val sourceBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, outWidth, outHeight)
        return sourceBitmap
    }

    override fun equals(other: Any?) = other is FitTopTransformation

    override fun hashCode() = -388074545

    companion object {
        private const val ID = "com.bumptech.glide.transformations.FitTopTransformation"
        private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))
    }

}
