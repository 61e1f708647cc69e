/*
 * Wraps an optional RequestLimit and an optional status for Parcel transfer, using a presence int
 * per field. When that int is 1, the nested object's own fields follow it.
 */
package com.obnevio.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AiRequestLimit(
    val data: RequestLimit? = null,
    val status: CommonResponseStatus? = null
) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // With both fields present, the parcel holds 1, counter, limit and 1, then the status
        // fields.
        data?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        status?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<AiRequestLimit> {
        override fun createFromParcel(parcel: Parcel): AiRequestLimit {
            return AiRequestLimit(parcel = parcel)
        }

        override fun newArray(size: Int): Array<AiRequestLimit?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The arguments are positional, so the first read fills data and the second fills status,
     * matching the write order.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            if (it != 0) {
                RequestLimit.createFromParcel(parcel)
            } else {
                null
            }
        },
        parcel.readInt().let {
            if (it != 0) {
                CommonResponseStatus.createFromParcel(parcel)
            } else {
                null
            }
        }
    )
}
