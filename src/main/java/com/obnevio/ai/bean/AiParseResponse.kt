/*
 * Wraps an optional parse result and an optional status and carries both through a Parcel. Each
 * nullable field is written as a presence int, 1 or 0. The nested object's own fields follow only
 * when that int is 1, and the private constructor reads them back in the same order.
 */
package com.obnevio.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AiParseResponse(
    val data: AiParseResult? = null,
    val status: CommonResponseStatus? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: data null and a status with code 200 and msg "ok" gives the ints 0, 1, 1 and
        // 200, then the string.
        data?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        status?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<AiParseResponse> {
        override fun createFromParcel(parcel: Parcel): AiParseResponse {
            return AiParseResponse(parcel = parcel)
        }

        override fun newArray(size: Int): Array<AiParseResponse?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
        data = parcel.readInt().let {
            if (it != 0) {
                AiParseResult.createFromParcel(parcel)
            } else {
                null
            }
        },
        status = parcel.readInt().let {
            if (it != 0) {
                CommonResponseStatus.createFromParcel(parcel)
            } else {
                null
            }
        }
    )
}
