/*
 * Rounds each corner of a Glide bitmap by its own pixel radius and ignores the requested output
 * size. The four radii join the fixed ID in the disk cache key, equals and hashCode, so loads with
 * the same radii share cached results while loads with other radii are kept apart.
 */
package imagetransform

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/** A Glide transformation that rounds each corner of the picture by its own radius in pixels. */
class TopRoundedRectangleTransformation(
    private val topLeft: Int,
    private val topRight: Int,
    private val bottomRight: Int,
    private val bottomLeft: Int
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(
            pool, toTransform, topLeft.toFloat(), topRight.toFloat(), bottomRight.toFloat(), bottomLeft.toFloat()
        )

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        // The 16 bytes are the four radii as big-endian ints in a fixed order, so 8,8,0,0 digests
        // differently from 0,0,8,8.
        messageDigest.update(ByteBuffer.allocate(16).putInt(topLeft).putInt(topRight).putInt(bottomRight).putInt(bottomLeft).array())
    }

    override fun equals(other: Any?): Boolean =
        other is TopRoundedRectangleTransformation && other.topLeft == topLeft && other.topRight == topRight &&
            other.bottomRight == bottomRight && other.bottomLeft == bottomLeft

    /**
     * Folds the radii together in base 31 and adds the ID hash, so it agrees with equals.
     */
    override fun hashCode(): Int = ID.hashCode() + 31 * (topLeft + 31 * (topRight + 31 * (bottomRight + 31 * bottomLeft)))

    private companion object {
        const val ID = "imagetransform.TopRoundedRectangleTransformation"
        val ID_BYTES = ID.toByteArray(Charsets.UTF_8)
    }
}
