/*
 * Holds a nullable nickname and avatar URL and makes them Parcelable; CREATOR rebuilds an instance
 * from the two strings that writeToParcel writes.
 */
package com.obnevio.eldaren.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class UserSummaryInfo(var nickName: String?, var avatarUrl: String?) :
    Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(nickName)
        writeString(avatarUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserSummaryInfo> =
            UserSummaryInfoCreator()
    }


    class UserSummaryInfoCreator : Parcelable.Creator<UserSummaryInfo> {
        override fun createFromParcel(source: Parcel): UserSummaryInfo = with(source) {
            // Reads happen in write order, nickname then avatar URL; swapping either side swaps
            // the fields.
            UserSummaryInfo(readString(), readString())
        }

        override fun newArray(size: Int): Array<UserSummaryInfo?> = arrayOfNulls(size)
    }
}
