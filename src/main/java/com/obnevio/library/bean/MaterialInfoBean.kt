/*
 * Carries one search hit between screens as a Parcelable: writeToParcel and the Parcel constructor
 * handle the same eight fields in the same order, and CREATOR rebuilds instances from that stream.
 */
package com.obnevio.library.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A library search hit (server or local), with the text the search looked in.
 */
class MaterialInfoBean() : Parcelable {
    var materialId: String? = null
    var score: Float = 0f
    var matchedFields: List<String>? = null
    var materialNoteContent: String? = null
    var materialAuthor: String? = null
    var materialSourceUrl: String? = null
    var materialCustomUrl: String? = null
    var materialCustomAuthor: String? = null

    /**
     * Reads must stay in the order writeToParcel writes them; reordering a field, or adding one on
     * only one side, shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        materialId = parcel.readString()
        score = parcel.readFloat()
        matchedFields = parcel.createStringArrayList()
        materialNoteContent = parcel.readString()
        materialAuthor = parcel.readString()
        materialSourceUrl = parcel.readString()
        materialCustomUrl = parcel.readString()
        materialCustomAuthor = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(materialId)
        parcel.writeFloat(score)
        // A null list round-trips as null through createStringArrayList.
        parcel.writeStringList(matchedFields)
        parcel.writeString(materialNoteContent)
        parcel.writeString(materialAuthor)
        parcel.writeString(materialSourceUrl)
        parcel.writeString(materialCustomUrl)
        parcel.writeString(materialCustomAuthor)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android looks up when
     * unparceling.
     */
    companion object CREATOR : Parcelable.Creator<MaterialInfoBean> {
        override fun createFromParcel(parcel: Parcel): MaterialInfoBean = MaterialInfoBean(parcel)

        override fun newArray(size: Int): Array<MaterialInfoBean?> = arrayOfNulls(size)
    }
}
