/*
 * Lists video download stages, each with an integer value, and parcels a stage by its constant
 * name, not its value; CREATOR maps the name back through valueOf.
 */
package com.obnevio.eldaren.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class VideoDownloadStatus(val value: Int) : Parcelable {
    DOWNLOAD_DID_NOT(0),
    DOWNLOAD_STARTED(1),
    DOWNLOAD_SUCCESS(2),
    DOWNLOAD_FAIL(3)
    ;

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoDownloadStatus> =
            VideoDownloadStatusCreator()

    }

    class VideoDownloadStatusCreator : Parcelable.Creator<VideoDownloadStatus> {
        /**
         * A null string fails the !! check, and an unknown name makes valueOf throw
         * IllegalArgumentException.
         */
        override fun createFromParcel(source: Parcel): VideoDownloadStatus =
            VideoDownloadStatus.valueOf(source.readString()!!)

        override fun newArray(size: Int): Array<VideoDownloadStatus?> = arrayOfNulls(size)
    }
}
