/*
 * Pairs an optional RegistrationResult with an optional CommonResponseStatus and copies them
 * through a Parcel. Each field is guarded by a 1 or 0 presence flag, and the nested types write
 * and read their own fields. The flag sequence must therefore match between writeToParcel and the
 * private constructor.
 */
package com.obnevio.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AiRegistrationStatus(
    val data: RegistrationResult? = null,
    val status: CommonResponseStatus? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        status?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<AiRegistrationStatus> {
        override fun createFromParcel(parcel: Parcel): AiRegistrationStatus {
            return AiRegistrationStatus(parcel = parcel)
        }

        override fun newArray(size: Int): Array<AiRegistrationStatus?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
        data = parcel.readInt().let {
            if (it != 0) {
                RegistrationResult.createFromParcel(parcel)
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
