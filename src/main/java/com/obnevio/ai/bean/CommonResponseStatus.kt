/*
 * Holds a response code and message, and reports success for codes 0 and 200. It writes itself to
 * a Parcel with a presence flag ahead of the nullable code.
 */
package com.obnevio.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CommonResponseStatus(val code: Int? = 0, val msg: String? = "") : Parcelable {
    /**
     * A null code counts as failure: 404 or null gives false, while 0 or 200 gives true.
     */
    val isSuccess get() = code == 0 || code == 200

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A present code is written as 1 followed by its value, a missing one as a single 0
        code?.let { parcel.writeInt(1) }
        parcel.writeInt(code ?: 0)
        parcel.writeString(msg)
    }

    companion object CREATOR : Parcelable.Creator<CommonResponseStatus> {
        override fun createFromParcel(parcel: Parcel): CommonResponseStatus {
            return CommonResponseStatus(
                parcel = parcel
            )
        }

        override fun newArray(size: Int): Array<CommonResponseStatus?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The message is read after the code either way, so a missing code must leave just one int
     * before it.
     */
    private constructor(parcel: Parcel) : this(
        code = parcel.readInt().let {
            if (it != 0) {
                parcel.readInt()
            } else {
                null
            }
        },
        msg = parcel.readString()
    )
}
