/*
 * A thumbnail's string, width, height and size that Android can pass through a Parcel. The writer
 * and the creator must agree on the order string, int, int, long, or every later field is read
 * back shifted.
 */
package com.obnevio.eldaren.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Thumbnail(
    var thumbnail: String?,
    var thumbnailWidth: Int,
    var backgroundImageThumbnailHeight: Int,
    var thumbnailSize: Long
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(thumbnail)
        dest.writeInt(thumbnailWidth)
        dest.writeInt(backgroundImageThumbnailHeight)
        dest.writeLong(thumbnailSize)
    }

    class ThumbnailCreator : Parcelable.Creator<Thumbnail> {
        override fun newArray(size: Int): Array<Thumbnail?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads in the exact order writeToParcel wrote, so a null thumbnail string comes back
         * null.
         */
        override fun createFromParcel(source: Parcel): Thumbnail {
            val thumbnail = source.readString()
            val thumbnailWidth = source.readInt()
            val backgroundImageThumbnailHeight = source.readInt()
            val thumbnailSize = source.readLong()
            return Thumbnail(thumbnail, thumbnailWidth, backgroundImageThumbnailHeight, thumbnailSize)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Thumbnail> = ThumbnailCreator()
    }
}
