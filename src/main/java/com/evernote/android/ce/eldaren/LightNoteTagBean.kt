/*
 * Tag with an id and text content that can travel as JSON through Moshi or inside an Android
 * Parcel. The Parcel form writes id then content, and createFromParcel must read them back in that
 * same order.
 */
package com.evernote.android.ce.eldaren

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class LightNoteTagBean(
    val id: String,
    val content: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LightNoteTagBean> {
            override fun createFromParcel(parcel: Parcel): LightNoteTagBean {
                // The non-null assertions throw if the Parcel yields null where id or content is
                // expected.
                return LightNoteTagBean(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<LightNoteTagBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
