/*
 * Pairs a name with a Long time and makes the pair Parcelable by hand.
 */
package com.obnevio.eldaren.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SearchRecordBean(var name: String, var time: Long) : Parcelable {

    /**
     * The write order must match the read order in createFromParcel: name first, then time.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeLong(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Android the static creator it looks up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<SearchRecordBean> {
        override fun createFromParcel(parcel: Parcel): SearchRecordBean {
            // The !! throws if the string read back is null; values written by writeToParcel are
            // non-null because name is non-null.
            return SearchRecordBean(parcel.readString()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<SearchRecordBean?> {
            return arrayOfNulls(size)
        }
    }
}
