/*
 * Lets a note's guid and its notebook's guid travel in a Parcel, as two strings either of which
 * may be null.
 */
package com.evernote.android.ce.javascript.initializers

import android.os.Parcel
import android.os.Parcelable

/** The note a template is applied to: its guid and its notebook's guid. */
data class NoteData(
        val guid: String?,
        val notebookGuid: String?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(notebookGuid)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteData> = object : Parcelable.Creator<NoteData> {
            // Reads the two strings back in the order writeToParcel wrote them, guid first;
            // changing the order on one side only would swap the two guids.
            override fun createFromParcel(source: Parcel): NoteData = NoteData(source.readString(), source.readString())

            override fun newArray(size: Int): Array<NoteData?> = arrayOfNulls(size)
        }
    }
}
