/*
 * Holds a background image with its thumbnail, dimensions, byte sizes and colors, and carries it
 * between components as a Parcelable. writeToParcel and BackgroundImageCreator must keep the same
 * field order. equals and hashCode compare the same subset of fields. Two helpers derive a color
 * int and the thumbnail aspect ratio.
 */
package com.obnevio.eldaren.bean

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class BackgroundImage(
    var backgroundImage: String,
    var backgroundImageThumbnail: String,
    var backgroundImageThumbnailWidth: Int,
    var backgroundImageThumbnailHeight: Int,
    var backgroundImageThumbnailSize: Long,
    var backgroundImageSize: Long,
    var backgroundColor: String?,
    var labelColor: String?,
    var mimeType: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields are written in declaration order, and createFromParcel reads them back in exactly
        // this order, so adding or moving a field means changing both places.
        parcel.writeString(backgroundImage)
        parcel.writeString(backgroundImageThumbnail)
        parcel.writeInt(backgroundImageThumbnailWidth)
        parcel.writeInt(backgroundImageThumbnailHeight)
        parcel.writeLong(backgroundImageThumbnailSize)
        parcel.writeLong(backgroundImageSize)
        parcel.writeString(backgroundColor)
        parcel.writeString(labelColor)
        parcel.writeString(mimeType)
    }

    companion object {
        @JvmField
        val CREATOR = BackgroundImageCreator()
    }

    class BackgroundImageCreator : Parcelable.Creator<BackgroundImage> {
        /**
         * The first two strings are non-null in the constructor, so a parcel holding null in
         * either slot throws at the !! reads.
         */
        override fun createFromParcel(parcel: Parcel) = BackgroundImage(
            backgroundImage = parcel.readString()!!,
            backgroundImageThumbnail = parcel.readString()!!,
            backgroundImageThumbnailWidth = parcel.readInt(),
            backgroundImageThumbnailHeight = parcel.readInt(),
            backgroundImageThumbnailSize = parcel.readLong(),
            backgroundImageSize = parcel.readLong(),
            backgroundColor = parcel.readString(),
            labelColor = parcel.readString(),
            mimeType = parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<BackgroundImage>(size)
    }

    // Sizes and MIME type are not compared
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        val data = other as BackgroundImage
        return data.backgroundImage == backgroundImage &&
                data.backgroundImageThumbnail == backgroundImageThumbnail &&
                data.backgroundImageThumbnailWidth == backgroundImageThumbnailWidth &&
                data.backgroundImageThumbnailHeight == backgroundImageThumbnailHeight &&
                data.backgroundColor == backgroundColor && data.labelColor == labelColor
    }

    override fun hashCode(): Int {
        // Uses the same six fields as equals, so equal objects hash alike; the two byte sizes and
        // mimeType are left out of both.
        var result = backgroundImage.hashCode()
        result = 31 * result + backgroundImageThumbnail.hashCode()
        result = 31 * result + backgroundImageThumbnailWidth
        result = 31 * result + backgroundImageThumbnailHeight
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (labelColor?.hashCode() ?: 0)
        return result
    }

    /**
     * Null, empty or a string that Color.parseColor cannot read gives white. Otherwise
     * Color.parseColor is used, which accepts forms like "#FF0000".
     */
    val itemBackgroundColorInt: Int
        get() {
            // For example, "" returns white without calling parseColor, while "zz" makes
            // parseColor throw and runCatching turns that into white.
            return if (this.backgroundColor.isNullOrEmpty()) Color.WHITE else runCatching { Color.parseColor(
                this.backgroundColor
            ) }.getOrDefault(Color.WHITE)
        }

    /**
     * Height over width as a float, so 300 high by 200 wide gives 1.5. The width is converted
     * first so integer division does not truncate, and a zero width yields Infinity, or NaN when
     * the height is also zero.
     */
    fun ratio() = backgroundImageThumbnailHeight / backgroundImageThumbnailWidth.toFloat()
}
