/*
 * Holds one streamed reply (an optional result, an event name and an optional status) and flattens
 * it to and from an Android Parcel. writeToParcel and createFromParcel must keep one field order:
 * presence flag and result, then event, then presence flag and status.
 */
package com.obnevio.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SseResponse(
    val data: SseResult? = null,
    val event: String? = "",
    val status: CommonResponseStatus? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable parcelables are written as a presence flag followed by their content
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // The event is written even when null, since readString restores null from the stream.
        parcel.writeString(event)
        if (status != null) {
            parcel.writeInt(1)
            status.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SseResponse> {
        override fun createFromParcel(parcel: Parcel): SseResponse {
            // Each readInt flag picks between parsing the nested object and null, so a stream
            // written as 0, "done", 1, status yields data = null.
            return SseResponse(
                if (parcel.readInt() != 0) SseResult.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                if (parcel.readInt() != 0) CommonResponseStatus.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<SseResponse?> {
            return arrayOfNulls(size)
        }
    }
}
