/*
 * Maps a comment row of the collection_comment table, which belongs to a Solvira row through
 * solvira_guid. SerializedName gives the JSON keys Gson uses for the same fields. The class is
 * also a Parcelable that writes its nine constructor values in a fixed order; the tags are written
 * as a flag, then a count, then each record. highlights, content and notationType are neither
 * stored, parceled nor compared. notationType changes only when updateNotationType derives it from
 * serializeSelection.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import converters.SolviraKindConverter
import converters.SolviraTagRecordListConverter
import com.evernote.android.room.types.CommentState
import com.google.gson.annotations.SerializedName

/**
 * Deleting a Solvira row removes its comments through the cascade. On insert, solvira_guid
 * must match an existing parent guid, and its index backs that lookup.
 */
@Entity(
    tableName = "collection_comment",
    foreignKeys = [
        ForeignKey(
            entity = Solvira::class,
            parentColumns = ["guid"],
            childColumns = ["solvira_guid"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("guid"),
        Index("solvira_guid")
    ]
)
@TypeConverters(SolviraKindConverter::class, SolviraTagRecordListConverter::class)
class SolviraComment(
    // The id of the comment
    @PrimaryKey @NonNull @SerializedName("commentGuid") val guid: String,
    // The solvira guid of the comment
    @ColumnInfo(name = "solvira_guid") @SerializedName("itemGuid") val solviraGuid: String,
    // The state of the comment
    var state: CommentState,
    // The update timestamp of the comment
    @ColumnInfo(name = "update_time") @SerializedName("editTime") var updateTime: Long,
    // The create timestamp of the comment
    @ColumnInfo(name = "comment_create_time") val createTime: Long,
    // The serialization highlights in comment
    @ColumnInfo(name = "serialize_selection") @SerializedName("location") val serializeSelection: String?,
    // The selection highlights in comment
    @SerializedName("notationPart") val selection: String,
    // The tags of the comment
    @SerializedName("itemTags") var tags: ArrayList<SolviraTagRecord>?,
    // The item title of the comment
    @SerializedName("itemTitle") val itemTitle: String
) : Parcelable {
    /**
     * This value is never written to a column or a parcel, so it is null again after a reload or
     * an unparcel.
     */
    @Ignore
    var highlights: List<String>? = null

    /**
     * Gson can fill this from the content key, but Room ignores it and the parcel omits it. A copy
     * rebuilt from a parcel therefore has an empty string.
     */
    @Ignore
    @SerializedName("content")
    var content: String = ""

    /**
     * Starts as TEXT_NOTATION. Only updateNotationType changes it, so it is stale until that
     * method is called.
     */
    @Ignore
    private var notationType: NotationType = NotationType.TEXT_NOTATION

    fun updateNotationType() {
        // For example, a null or empty serializeSelection gives IMAGE_NOTATION, while any
        // non-empty location string gives TEXT_NOTATION.
        notationType = if (isSerializeSelectionEmpty()) NotationType.IMAGE_NOTATION else NotationType.TEXT_NOTATION
    }

    /** 序列化的标记是否为空 */
    fun isSerializeSelectionEmpty(): Boolean {
        return serializeSelection.isNullOrEmpty()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(guid)
            writeString(solviraGuid)
            writeString(state.name)
            writeLong(updateTime)
            writeLong(createTime)
            writeString(serializeSelection)
            writeString(selection)
            // A list of two tags writes 1, then 2, then both records. An empty list writes 1 and
            // then 0, so it comes back as an empty list rather than null.
            if(tags != null){
                writeInt(1)
                writeInt(tags!!.size)
                for (item in tags!!) {
                    // Each record writes its own fields, and the reader depends on
                    // SolviraTagRecord.CREATOR reading back exactly what this call wrote.
                    item.writeToParcel(this, 0)
                }
            }else{
                writeInt(0)
            }
            writeString(itemTitle)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SolviraComment> {
        override fun createFromParcel(parcel: Parcel): SolviraComment {
            with(parcel) {
                return SolviraComment(
                    readString()!!,
                    readString()!!,
                    CommentState.valueOf(readString()!!),
                    readLong(),
                    readLong(),
                    readString(),
                    readString()!!,
                    if (readInt() != 0) {
                        arrayListOf<SolviraTagRecord>().apply {
                            // The count written before the records sets how many SolviraTagRecord
                            // entries are read back.
                            repeat(readInt()) {
                                this.add(SolviraTagRecord.CREATOR.createFromParcel(parcel) as SolviraTagRecord)
                            }
                        }
                    } else {
                        null
                    },
                    readString()!!
                )
            }
        }

        override fun newArray(size: Int) = arrayOfNulls<SolviraComment>(size)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SolviraComment) return false

        // Tags are compared with list equality, element by element in order. The ignored fields
        // play no part in the comparison.
        return guid == other.guid && solviraGuid == other.solviraGuid && state == other.state && updateTime == other.updateTime && createTime == other.createTime && serializeSelection == other.serializeSelection && selection == other.selection && tags == other.tags && itemTitle == other.itemTitle
    }

    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = 31 * result + solviraGuid.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + createTime.hashCode()
        // A null serializeSelection or null tags list hashes as 0.
        result = 31 * result + serializeSelection.hashCode()
        result = 31 * result + selection.hashCode()
        result = 31 * result + tags.hashCode()
        result = 31 * result + itemTitle.hashCode()
        return result
    }

    override fun toString(): String {
        return "SolviraComment(guid=$guid, solviraGuid=$solviraGuid, state=$state, updateTime=$updateTime, createTime=$createTime, serializeSelection=$serializeSelection, selection=$selection, tags=$tags, itemTitle=$itemTitle)"
    }
}
