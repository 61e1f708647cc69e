/*
 * Carries a parsed client id and summary plus an optional status across a Parcel. Both strings are
 * written directly and may be null. The status is preceded by a 1 or 0 presence flag, which the
 * private constructor checks before calling CommonResponseStatus.createFromParcel.
 */
package com.obnevio.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AiParseResult(
    val clientId: String? = "",
    val summary: String? = "",
    val status: CommonResponseStatus? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clientId)
        parcel.writeString(summary)
        status?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<AiParseResult> {
        override fun createFromParcel(parcel: Parcel): AiParseResult {
            return AiParseResult(parcel = parcel)
        }

        override fun newArray(size: Int): Array<AiParseResult?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
        clientId = parcel.readString(),
        summary = parcel.readString(),
        status = parcel.readInt().let {
            if (it != 0) {
                CommonResponseStatus.createFromParcel(parcel)
            } else {
                null
            }
        }
    )
}
