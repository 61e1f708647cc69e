/*
 * Models one row of the solvira_tag table, where a tag points to a parent and a root tag by id,
 * and builds the slash-separated path shown for a tag from those three levels. Instances cross a
 * Parcel via writeToParcel, the Parcel constructor and CREATOR, which must agree on field order.
 * The properties declared in the body are never written to the Parcel.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index

/**
 * tag_id is the only primary key. parent_id and root_id hold other rows' tag_id, which is how
 * SolviraRelationNode resolves its relations.
 */
@Keep
@Entity(tableName = "solvira_tag", primaryKeys = ["tag_id"],
    indices = [
        Index("parent_id"),
        Index("root_id"),
        Index("tag_name"),
        Index("pin_yin_name")
    ])
data class SolviraTag(
        @ColumnInfo(name = "tag_id") val tagId: Long = 0,
        @ColumnInfo(name = "parent_id") var parentId: Long = 0,
        @ColumnInfo(name = "root_id") var rootId: Long = 0,
        @ColumnInfo(name = "tag_emoji") var tagEmoji: String,
        @ColumnInfo(name = "tag_name") var tagName: String,
        @ColumnInfo(name = "pin_yin_name") var pinYinName: String? = null,
        @ColumnInfo(name = "is_stick") var isStick: Int = 0,
        @ColumnInfo(name = "item_total") var itemTotal: Int = 0,
        @ColumnInfo(name = "create_time") var created: Long = System.currentTimeMillis(),
        @ColumnInfo(name = "stick_date") var stickDate: Long = System.currentTimeMillis(),
        @ColumnInfo(name = "update_time") var updated: Long = System.currentTimeMillis(),
        @ColumnInfo(name = "is_deleted") var isDeleted: Int = 0
): Parcelable {

    /**
     * fullName and childCount are not stored by Room, and like level they are not parceled, so
     * they come back as null or 0 after a round trip.
     */
    @Ignore
    var fullName: String? = null
    @Ignore
    var childCount: Int = 0
    /**
     * Without Ignore, Room maps level as a column of the table.
     */
    var level: Int = 0

    companion object {
        const val FIELD_EMOJI = "tagEmoji"
        const val FIELD_TAG_ID = "tagId"
        const val FIELD_TAG_NAME = "tagName"
        const val FIELD_LEVEL = "level"
        const val PINYIN_SPE = ";"

        @JvmField
        val CREATOR = SolviraTagCreator()

        class SolviraTagCreator : Parcelable.Creator<SolviraTag> {
            override fun createFromParcel(parcel: Parcel): SolviraTag {
                return SolviraTag(parcel)
            }

            override fun newArray(size: Int): Array<SolviraTag?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads three longs, three strings, two ints, three longs and an int, the same order
     * writeToParcel uses; pinYinName may come back null.
     */
    constructor(parcel: Parcel): this(
            parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readLong(),
            parcel.readLong(), parcel.readLong(), parcel.readInt())

    /**
     * Tags are equal when tagId, parentId, rootId, tagName, tagEmoji and itemTotal match;
     * pinYinName, isStick, the timestamps and isDeleted are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other is SolviraTag) {
            return tagId == (other as? SolviraTag)?.tagId && parentId == (other as? SolviraTag)?.parentId
                    && rootId == (other as? SolviraTag)?.rootId && tagName == (other as? SolviraTag)?.tagName
                    && tagEmoji == (other as? SolviraTag)?.tagEmoji && itemTotal == (other as? SolviraTag)?.itemTotal
        }
        return false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(tagId)
        parcel.writeLong(parentId)
        parcel.writeLong(rootId)
        parcel.writeString(tagEmoji)
        parcel.writeString(tagName)
        parcel.writeString(pinYinName)
        parcel.writeInt(isStick)
        parcel.writeInt(itemTotal)
        parcel.writeLong(created)
        parcel.writeLong(stickDate)
        parcel.writeLong(updated)
        parcel.writeInt(isDeleted)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * create a node's full name with parentName and rootName;
     * a parent or root that is the node itself is skipped, and "..." marks a gap between root and parent.
     */
    fun createFullName(parent: SolviraTag?, root: SolviraTag?, addPrefixBlank: Boolean = true): String {
        // Writes one level as emoji, an optional blank, name and a trailing slash.
        fun append(stringBuffer: StringBuilder, tag: SolviraTag) {
            stringBuffer.append(tag.tagEmoji)
            if (addPrefixBlank) stringBuffer.append(" ")
            stringBuffer.append(tag.tagName)
            stringBuffer.append("/")
        }
        // The parent is dropped only when this tag has a non-zero id equal to the parent's; with
        // tagId 0 neither parent nor root is ever dropped.
        val df: SolviraTag? = if (tagId != 0L && parent?.tagId != null && parent.tagId == tagId) null else parent
        // Root id 5, parent id 5 and this tag id 9 drop the root, so the shared level prints once,
        // as in P Docs/S Q1.
        val tf: SolviraTag? = if (tagId != 0L && root?.tagId != null && (root.tagId == tagId || (parent?.tagId != null && root.tagId == parent.tagId))) null else root
        val buffer = StringBuilder()
        tf?.let {
            append(buffer, tf)
        }
        df?.let {
            // Root id 1 named Work, parent id 5 with parentId 3 named Docs, this tag Q1, emojis R,
            // P, S and addPrefixBlank true: 1 differs from 3, giving R Work/.../P Docs/S Q1; a
            // parentId of 1 would give R Work/P Docs/S Q1.
            if (tf != null && tf.tagId != df.parentId) {
                buffer.append("...")
                buffer.append("/")
            }
            append(buffer, df)
        }
        // This tag is always appended last, so the buffer ends with a slash that the substring
        // below cuts off.
        append(buffer, this)
        return if (buffer.isEmpty()) buffer.toString() else buffer.substring(0, buffer.length - 1)
    }

    override fun hashCode(): Int {
        // Folds the fields in declaration order with multiplier 31, a null pinYinName contributing
        // 0.
        var result = tagId.hashCode()
        result = 31 * result + parentId.hashCode()
        result = 31 * result + rootId.hashCode()
        result = 31 * result + tagEmoji.hashCode()
        result = 31 * result + tagName.hashCode()
        result = 31 * result + (pinYinName?.hashCode() ?: 0)
        result = 31 * result + isStick
        result = 31 * result + itemTotal
        result = 31 * result + created.hashCode()
        result = 31 * result + stickDate.hashCode()
        result = 31 * result + updated.hashCode()
        result = 31 * result + isDeleted.hashCode()
        return result
    }

    override fun toString(): String {
        return "SolviraTag(tagId=$tagId, parentId=$parentId, rootId=$rootId, tagEmoji=$tagEmoji, tagName=$tagName, pinYinName=$pinYinName, isStick=$isStick, itemTotal=$itemTotal, created=$created, stickDate=$stickDate, updated=$updated, isDeleted=$isDeleted)"
    }
}
