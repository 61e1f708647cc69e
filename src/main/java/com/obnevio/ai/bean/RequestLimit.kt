/*
 * Holds a counter and a limit as two non-null ints and writes them to a Parcel in that order.
 */
package com.obnevio.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class RequestLimit(
    val counter: Int = 0,
    val limit: Int = 0
) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(counter)
        parcel.writeInt(limit)
    }

    companion object CREATOR : Parcelable.Creator<RequestLimit> {
        override fun createFromParcel(parcel: Parcel): RequestLimit {
            return RequestLimit(parcel = parcel)
        }

        override fun newArray(size: Int): Array<RequestLimit?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Positional reads bind the first int to counter and the second to limit, so changing the
     * write order in writeToParcel would swap the two values.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    )
}
