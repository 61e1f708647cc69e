/*
 * Describes one resource row of the collection_res table, linked to its Solvira by solvira_guid,
 * and lets it be passed as a Parcel. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, since Parcel data carries no field names; CREATOR is what Android
 * calls to rebuild an instance from that stream.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A row is removed automatically when the Solvira whose guid matches solvira_guid is
 * deleted.
 */
@Entity(
    tableName = "collection_res",
    indices = [
        Index("guid"),
        Index("solvira_guid")
    ],
    foreignKeys = [
        ForeignKey(entity = Solvira::class,
            parentColumns = ["guid"],
            childColumns = ["solvira_guid"],
            onDelete = ForeignKey.CASCADE)
    ]
)
/**
 * SerializedName renames fields for Gson only and leaves Room column names alone, while ColumnInfo
 * renames Room columns only, so guid is the column guid but the JSON key resourceGuid.
 */
data class SolviraRes(
        @NonNull
        @PrimaryKey @SerializedName("resourceGuid")
        val guid: String,
        @ColumnInfo(name = "solvira_guid")
        var solviraGuid: String,
        @SerializedName("resourceHash")
        val hash: String,
        @SerializedName("mime")
        val mime: String,
        @SerializedName("resourceSize")
        val length: Long = 0,
        var fileName: String = "",
        var extension: String = "",
        var width: Int? = null,
        var height: Int? = null,
        @ColumnInfo(name = "is_dirty")
        var isDirty: Boolean? = null,
        @ColumnInfo(name = "is_active")
        var isActive: Boolean? = null): Parcelable {

    /**
     * Reads in writeToParcel's order: four strings, the length, fileName and extension, then for
     * each nullable field a presence flag followed by a value only when the flag is non-zero; a
     * boolean value is read as true when non-zero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(solviraGuid)
        parcel.writeString(hash)
        parcel.writeString(mime)
        parcel.writeLong(length)
        parcel.writeString(fileName)
        parcel.writeString(extension)
        // Each nullable field is written as a flag then, if present, its value: width 640 writes 1
        // then 640, a null width writes only 0, and isDirty false writes 1 then 0.
        if (width != null) {
            parcel.writeInt(1)
            parcel.writeInt(width!!)
        } else {
            parcel.writeInt(0)
        }
        if (height != null) {
            parcel.writeInt(1)
            parcel.writeInt(height!!)
        } else {
            parcel.writeInt(0)
        }
        if (isDirty != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isDirty!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (isActive != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isActive!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks it up when
         * unparceling.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<SolviraRes> {
            override fun createFromParcel(parcel: Parcel): SolviraRes {
                return SolviraRes(parcel)
            }

            override fun newArray(size: Int): Array<SolviraRes?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun toString(): String {
        return "SolviraRes(guid='$guid', solviraGuid='$solviraGuid', hash=$hash, mime=$mime, length=$length, fileName=$fileName, extension=$extension, width=$width, height=$height, isDirty=$isDirty, isActive=$isActive)"
    }
}
