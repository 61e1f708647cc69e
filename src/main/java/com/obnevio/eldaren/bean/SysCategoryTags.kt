/*
 * A category tag with an optional selection that travels through a Parcel. writeToParcel and the
 * creator must keep the same order: guid, name, a presence int, then the flag only if present.
 */
package com.obnevio.eldaren.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SysCategoryTags(var categoryTagGuid: String?, var categoryTagName: String?, var selected: Boolean? = false) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(categoryTagGuid)
        dest.writeString(categoryTagName)
        // A presence flag is written only before a non-null value
        val selected = selected
        // A null selected writes only 0, true writes 1 then 1, and false writes 1 then 0.
        if (selected != null) {
            dest.writeInt(1)
            dest.writeInt(if(selected){
                1
            } else {
                0
            })
        } else {
            dest.writeInt(0)
        }
    }

    class SysCategoryTagsCreator : Parcelable.Creator<SysCategoryTags> {
        override fun newArray(size: Int): Array<SysCategoryTags?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(source: Parcel): SysCategoryTags {
            val categoryTagGuid = source.readString()
            val categoryTagName = source.readString()
            // Reads the presence int first; zero means no second int follows, so selected comes
            // back null.
            val selectExist = source.readInt() != 0
            val select = if(selectExist) source.readInt() != 0 else null
            return SysCategoryTags(categoryTagGuid, categoryTagName, select)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SysCategoryTags> = SysCategoryTagsCreator()
    }
}
