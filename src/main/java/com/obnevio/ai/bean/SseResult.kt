/*
 * Holds one result chunk (creation time, finish reason and message, request id and text) and
 * copies it through an Android Parcel. The reader in CREATOR consumes values in exactly the order
 * writeToParcel emits them.
 */
package com.obnevio.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SseResult(
    val created: Long? = 0L,
    val finish_reason: String? = "",
    val finish_reason_msg: String? = "",
    val request_id: String? = "",
    val text: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A presence flag precedes the nullable timestamp
        if (created != null) {
            parcel.writeInt(1)
            parcel.writeLong(created)
        } else {
            parcel.writeInt(0)
        }
        // The four strings follow in declaration order, each possibly null, and must match the
        // four readString calls below.
        parcel.writeString(finish_reason)
        parcel.writeString(finish_reason_msg)
        parcel.writeString(request_id)
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SseResult> {
        override fun createFromParcel(parcel: Parcel): SseResult {
            // The leading int decides whether a long follows: a stream starting 1, 42 restores
            // created = 42, while 0 means no long was written and created becomes null.
            return SseResult(
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SseResult?> {
            return arrayOfNulls(size)
        }
    }
}
