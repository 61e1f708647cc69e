/*
 * Lists the skins, each with an Int value, and parcels them by constant name rather than by value
 * or ordinal.
 */
package com.obnevio.eldaren.bean

import android.os.Parcel
import android.os.Parcelable

enum class SkinType(val value: Int) : Parcelable {
    DEFAULT_SKIN(0),  //默认皮肤
    DEEP_BLUE_SKIN(1),  //深蓝色
    CHERRY_BLOSSOM_SKIN(2), //樱花粉
    CREAM_SKIN(3),   //奶黄色
    JUNGLE_SKIN(4),  //丛林绿
    DARK_SKIN(5);  //暗夜黑

    companion object CREATOR : Parcelable.Creator<SkinType> {
        override fun createFromParcel(parcel: Parcel): SkinType {
            // valueOf throws IllegalArgumentException when the string matches no constant, and !!
            // throws on null. Both pair with writeToParcel, which writes name.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SkinType?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Because the name is what gets written, renaming a constant stops parcels that hold the
        // old name from being read back.
        dest.writeString(name)
    }
}
