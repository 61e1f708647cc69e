/*
 * Carries one nullable integer status across a Parcel, with a presence flag before the value. Its
 * CREATOR builds instances directly, without a Parcel constructor.
 */
package com.obnevio.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class RegistrationResult(
    val status: Int? = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A present status is written as 1 followed by its value, a missing one as a single 0
        status?.let { parcel.writeInt(1) }
        parcel.writeInt(status ?: 0)
    }

    companion object CREATOR : Parcelable.Creator<RegistrationResult> {
        override fun createFromParcel(parcel: Parcel): RegistrationResult {
            return RegistrationResult(
                status = parcel.readInt().let {
                    if (it != 0) {
                        parcel.readInt()
                    } else {
                        null
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<RegistrationResult?> {
            return arrayOfNulls(size)
        }
    }
}
