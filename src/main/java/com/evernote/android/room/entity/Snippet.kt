/*
 * Stores one Room row of snippets_table, keyed by note_guid, and carries it across Android
 * Parcels. writeToParcel and SnippetCreator.createFromParcel must handle the fields in the same
 * order. The nullable bitmask travels as a presence flag followed by its value.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "snippets_table")
data class Snippet(
        @PrimaryKey @ColumnInfo(name = "note_guid") private val noteGuid: String,
        private val usn: Int,
        @ColumnInfo(name = "mime_type") private val mimeType: String?,
        @ColumnInfo(name = "res_count") private val resourceCount: Int,
        @ColumnInfo(name = "has_multiple_mime_types") private val hasMultipleMimeTypes: Boolean,
        @ColumnInfo(name = "snippet") private val content: String?,
        @ColumnInfo(name = "res_guid") private val resourceGuid: String?,
        @ColumnInfo(name = "bit_mask") private val bitmask: Int?
) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField val CREATOR = SnippetCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(noteGuid)
        parcel.writeInt(usn)
        parcel.writeString(mimeType)
        parcel.writeInt(resourceCount)
        // The Boolean is written as 1 or 0; on reading, any nonzero value becomes true.
        parcel.writeInt(if (hasMultipleMimeTypes) 1 else 0)
        parcel.writeString(content)
        parcel.writeString(resourceGuid)
        // A presence flag lets null survive the round trip: null is written as a single 0, while 5
        // is written as 1 then 5.
        if (bitmask != null) {
            parcel.writeInt(1)
            parcel.writeInt(bitmask)
        } else {
            parcel.writeInt(0)
        }
    }

    class SnippetCreator : Parcelable.Creator<Snippet> {
        override fun createFromParcel(parcel: Parcel): Snippet {
            return Snippet(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<Snippet?> {
            return arrayOfNulls(size)
        }
    }
}
