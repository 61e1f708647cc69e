/*
 * Describes one item by id, name, hash, size and a type code, and writes these five values to an
 * Android Parcel. CREATOR reads them back in the same order, so the two lists must change
 * together.
 */
package com.obnevio.ai.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AIParseInfoModel(
    val guid:String,
    val nameRes:String,
    val hashRes:String,
    val sizeRes:Long,
    val typeInfo:Int
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(nameRes)
        parcel.writeString(hashRes)
        // Size and type are non-null primitives, so unlike the nullable fields of the bean classes
        // they need no presence flag.
        parcel.writeLong(sizeRes)
        parcel.writeInt(typeInfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AIParseInfoModel> {
        override fun createFromParcel(parcel: Parcel): AIParseInfoModel {
            // The !! casts rely on the writer never storing null, since all three strings are
            // non-null properties.
            return AIParseInfoModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<AIParseInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
