/*
 * Lists download failure kinds with integer values, and parcels each one by its constant name.
 */
package com.obnevio.eldaren.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class DownloadErrorType(val value: Int) : Parcelable {

    DOWNLOAD_DEFAULT(0), DOWNLOAD_URL_ERROR(1),
    DOWNLOAD_FAIL_OVER_SIZE_BASIC(2), DOWNLOAD_FAIL_OVER_SIZE_PREMIUM(3);

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The name is written, not value; for example, DOWNLOAD_URL_ERROR travels as
        // "DOWNLOAD_URL_ERROR" rather than 1.
        parcel.writeString(this.name)
    }

    companion object {
        @JvmField
        val CREATOR = DownloadErrorTypeCreator()
    }

    class DownloadErrorTypeCreator : Parcelable.Creator<DownloadErrorType> {
        /**
         * valueOf throws IllegalArgumentException for a name with no matching constant, and a null
         * string fails the !! check.
         */
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<DownloadErrorType>(size)
    }
}
