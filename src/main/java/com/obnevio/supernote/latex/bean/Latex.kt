package com.obnevio.supernote.latex.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * One symbol or formula: [latex] is the text inserted into the editor, [image] the path of its
 * picture under the math image folder, [imgResId] a local drawable (-1 when there is none), [name]
 * the title shown above a large formula.
 */
@Keep
data class Latex(
    var latex: String = "",
    var image: String = "",
    var imgResId: Int = -1,
    var name: String = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(latex)
        dest.writeString(image)
        dest.writeInt(imgResId)
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Latex> = object : Parcelable.Creator<Latex> {
            override fun createFromParcel(source: Parcel): Latex =
                Latex(source.readString() ?: "", source.readString() ?: "", source.readInt(), source.readString() ?: "")

            override fun newArray(size: Int): Array<Latex?> = arrayOfNulls(size)
        }
    }
}
