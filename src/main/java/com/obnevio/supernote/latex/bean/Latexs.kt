/*
 * Holds a named list of Latex entries plus a style string, and flattens them into a Parcel so they
 * can be passed between Android components. writeToParcel writes the name, the entry count, each
 * entry and then the style. CREATOR reads the same fields back in the same order, so the two
 * methods must change together.
 */
package com.obnevio.supernote.latex.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Latexs(
    var name: String = "",
    var latexs: ArrayList<Latex> = ArrayList(),
    var style: String = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // The count is written before the entries so that createFromParcel knows how many Latex
        // records to read; an empty list writes 0 and reads back as an empty list.
        dest.writeInt(latexs.size)
        for (latex in latexs) {
            // Each entry is written with flags 0, whatever flags this call received.
            latex.writeToParcel(dest, 0)
        }
        dest.writeString(style)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Latexs?> = object : Parcelable.Creator<Latexs?> {
            override fun createFromParcel(source: Parcel): Latexs? {
                val title = source.readString()
                val size = source.readInt()
                val subTitles = ArrayList<Latex>(size)
                for (i in 0 until size) {
                    subTitles.add(Latex.CREATOR.createFromParcel(source))
                }
                val style = source.readString()
                // Each !! throws if its string reads back null. writeToParcel writes both strings
                // from non-null String fields.
                return Latexs(title!!, subTitles, style!!)
            }

            override fun newArray(size: Int): Array<Latexs?> {
                return arrayOfNulls(size)
            }
        }
    }
}
