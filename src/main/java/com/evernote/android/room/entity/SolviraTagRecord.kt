/*
 * Holds an item id and its tag path as a list of SolviraTag levels. The list is either passed in
 * directly or built by splitting a "/"-separated name into one tag per segment. fullName and
 * simpleName are computed lazily from the tags and cached once non-empty, so setTop,
 * setTopItemName and changes to tags take effect only before the first non-empty read. matchesNode
 * and isSameRecord compare paths by full name when they are at most three levels deep. Deeper
 * paths are compared by the tagId of the deepest tag. The record can be written to JSON and
 * Parcels; equality uses only id and tags.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Ignore
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Gson maps id to the JSON key itemTagGuid, the same key toJson writes.
 */
class SolviraTagRecord(
        @SerializedName(FILED_ITEM_GUID)
        var id: String, var tags: ArrayList<SolviraTag>
) : Parcelable {

    /**
     * Blank segments are dropped before levels are assigned, so "a/ /b" yields "a" at level 1 and
     * "b" at level 2, not 3.
     */
    constructor(id: String, name: String) : this(id, arrayListOf()) {
        val solviraTagList = mutableListOf<SolviraTag>()
        // An empty name leaves the record with no tags.
        if (name.isNotEmpty()) {
            //拆分标签name
            val tagNameSplit =
                    name.split("/")
                            .filter { m -> m.trim().isNotBlank() }
            if (tagNameSplit.isNotEmpty()) {
                tagNameSplit.forEachIndexed { index, tagNameSingle ->
                    val (tagEmojiSplitTemp1, tagNameSplitTemp1) = EldarenUtil.splitTrailingEmoji(tagNameSingle)
                    // The emoji part of the pair returned by EldarenUtil.splitTrailingEmoji
                    // becomes tagEmoji and the rest becomes tagName, both trimmed; a null emoji
                    // becomes an empty string.
                    var tagEmojiSplit = tagEmojiSplitTemp1?.trim() ?: ""
                    var tagNameSplitTemp = tagNameSplitTemp1.trim()
                    // 只有emoji时将其作为标签名
                    if (tagNameSplitTemp.isEmpty() && tagEmojiSplit.isNotEmpty()) {
                        tagNameSplitTemp = tagEmojiSplit
                        tagEmojiSplit = ""
                    }
                    solviraTagList.add(
                            SolviraTag(
                                    tagEmoji = tagEmojiSplit,
                                    tagName = tagNameSplitTemp)
                                    .apply {
                                        this.level = index + 1
                                    })
                }
            }
        }
        // The tags are appended to the empty list the primary constructor received.
        tags.addAll(solviraTagList)
    }

    companion object {
        /**
         * Used as the JSON key for id both by the SerializedName annotation and by toJson.
         */
        const val FILED_ITEM_GUID = "itemTagGuid"
        const val FILED_TAGS = "tags"

        @JvmField val CREATOR = SolviraTagRecordCreator()
    }

    @Ignore private var isSearchOrRecent = false
    /**
     * When true and topItemName is non-empty, topItemName replaces the computed fullName and
     * simpleName.
     */
    @Ignore private var isTop = false

    /** Whether the tree row this record was built from was checked. */
    @Ignore var isChecked = false

    /** Whether the user picked this record in a list, rather than it being preselected. */
    @Ignore var isUserSelected = false

    fun markChecked(checked: Boolean) {
        isChecked = checked
    }

    fun markUserSelected(selected: Boolean) {
        isUserSelected = selected
    }

    @Ignore private var topItemName = ""

    /**
     * The value is recomputed on each read while it is empty and then cached. Assigning an empty
     * string therefore forces a rebuild on the next read. Any exception during the build gives "".
     */
    @Ignore var fullName: String = ""
        get() {
        if (field.isNullOrEmpty()) {
            field =
                    if (tags.isNotEmpty()) {
                        runCatching {
                            val levelUniqueTags = hashMapOf<Int, SolviraTag>()
                            tags.forEach {
                                // One tag is kept per level, and a later tag overwrites an earlier
                                // one of the same level. Tags A(1), B(2), C(2) therefore give
                                // "A/C".
                                levelUniqueTags[it.level] = it
                            }

                            // Sorting by ascending level and joining emoji plus name with "/"
                            // turns A(1), B(2) with empty emojis into "A/B".
                            levelUniqueTags
                                    .values
                                    .sortedWith(SolviraTagLevelComparator<SolviraTag>())
                                    .joinToString("/") {
                                        "${it.tagEmoji}${it.tagName}"
                                    }.run {
                                        // The top override is applied only when tags exist; an
                                        // empty tag list still yields "".
                                        if (isTop == true && topItemName.isNotEmpty()) {
                                            topItemName
                                        } else {
                                            this
                                        }
                                    }
                        }.getOrDefault("")
                    } else {
                        ""
                    }
                            .trim()
        }
        return field
    }

    /**
     * Compares exactly, case included, against the trimmed fullName.
     */
    fun matchesName(name: String): Boolean {
        return this.fullName == name
    }

    /**
     * Returns null when there are no tags; with several tags at the top level, maxByOrNull picks
     * the first of them.
     */
    fun getMaxLevelTag(): SolviraTag? = tags.maxByOrNull { it.level }

    /**
     * 目标记录的最大层级标签是0，其生成全称与普通的不一样
     */
    fun matchesNode(nodeTargetRecord: SolviraRelationNode): Boolean {
        // The target's own level decides the strategy: a missing self counts as level 1. Levels up
        // to 3 compare full names. Deeper levels with tagId 0 also compare names, and any other
        // tagId must equal the tagId of this record's deepest tag.
        return (nodeTargetRecord.self?.level ?: 1).let {
            if (it <= 3) {
                fullName == nodeTargetRecord.fullName
            } else {
                val tagId = nodeTargetRecord.self?.tagId
                if (tagId == 0L) {
                    fullName == nodeTargetRecord.fullName
                } else {
                    val selfMaxLevelTag = getMaxLevelTag()
                    tagId == selfMaxLevelTag?.tagId
                }
            }
        }
    }

    /**
     * 目标记录的最大层级标签是0，与其隶属于同一个标签
     */
    fun isSameRecord(nodeTargetRecord: SolviraTagRecord?): Boolean {
        // A null target never matches.
        nodeTargetRecord ?: return false
        // Unlike matchesNode, the level that decides the strategy comes from this record's deepest
        // tag. A record with no tags, or a target with no tags when the path is deeper than 3,
        // returns false.
        return getMaxLevelTag()?.let {
            if (it.level <= 3) {
                fullName == nodeTargetRecord.fullName
            } else {
                nodeTargetRecord.getMaxLevelTag()?.tagId?.let { tagId ->
                    if (tagId == 0L) {
                        fullName == nodeTargetRecord.fullName
                    } else {
                        tagId == it.tagId
                    }
                }
                        ?: false
            }
        }
                ?: false
    }

    /**
     * Builds a shortened name from the deepest tag, cached like fullName. A tagId of 0 with level
     * at most 3 reuses fullName. A tagId of 0 deeper than that keeps the first level, an ellipsis,
     * the parent level and the deepest level. For example, A(1), B(2), C(3) and D(4, tagId 0) with
     * empty emojis give "A/.../C/D". Any other tagId delegates to the deepest tag's
     * createFullName.
     */
    @Ignore var simpleName: String = ""
        get() {
        if (field.isNullOrEmpty()) {
            field =
                    if (tags.isNotEmpty()) {
                        runCatching {
                            val maxLevelTag = getMaxLevelTag()
                            maxLevelTag
                                    ?.let {
                                        // The level-1 tag is used only when there are at least two
                                        // tags.
                                        val firstLevelTag =
                                                if (tags.size >= 2) tags.find { it.level == 1 }
                                                else null
                                        // The tag one level above the deepest is looked up only
                                        // when the deepest is at level 3 or more. For a level-3
                                        // deepest tag, this is the level-2 tag.
                                        val level2OrLastLevelTag =
                                                if (it.level >= 3)
                                                        tags.find { i -> i.level == it.level - 1 }
                                                else null
                                        when {
                                            it.tagId == 0L && it.level <= 3 -> fullName
                                            it.tagId == 0L -> {
                                                StringBuilder().apply {
                                                            if (firstLevelTag != null) {
                                                                append(firstLevelTag.tagEmoji)
                                                                append(firstLevelTag.tagName)
                                                                append("/.../")
                                                            }
                                                            when {
                                                                level2OrLastLevelTag != null -> {
                                                                    append(
                                                                            level2OrLastLevelTag
                                                                                    .tagEmoji)
                                                                    append(
                                                                            level2OrLastLevelTag
                                                                                    .tagName)
                                                                    append("/")
                                                                }
                                                            }

                                                            append(it.tagEmoji ?: "")
                                                            append(it.tagName)
                                                        }
                                                        .toString()
                                            }
                                            else ->
                                                    it.createFullName(
                                                            level2OrLastLevelTag,
                                                            firstLevelTag,
                                                            false)
                                        }
                                    }
                                    ?: ""
                        }.getOrDefault("")
                    } else {
                        ""
                    }
                            .run {
                                // Unlike fullName, topItemName applies here even when there are
                                // no tags.
                                if (isTop && topItemName.isNotEmpty()) {
                                    topItemName
                                } else {
                                    this
                                }
                            }
                            .trim()
        }

        return field
    }

    /**
     * The flag affects fullName and simpleName only if it is set before they are first cached.
     */
    fun setTop(top: Boolean) {
        isTop = top
    }

    fun setTopItemName(topItemName: String) {
        this.topItemName = topItemName
    }

    /**
     * Builds the JSON by hand with the keys itemTagGuid and tags, and each tag carries tagEmoji,
     * tagName, level and tagId. The check flags and cached names are left out.
     */
    fun toJson(): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty(FILED_ITEM_GUID, id)
        val tagArray = JsonArray()
        tags.forEach {
            val tag = JsonObject()
            tag.addProperty("tagEmoji", it.tagEmoji)
            tag.addProperty("tagName", it.tagName)
            tag.addProperty("level", it.level)
            tag.addProperty("tagId", it.tagId)
            tagArray.add(tag)
        }
        jsonObject.add(FILED_TAGS, tagArray)
        return jsonObject
    }

    override fun toString(): String {
        return "SolviraTagRecord(id=$id, tags=$tags)"
    }

    /**
     * The ignored flags and cached names take no part; the tags lists are compared element by
     * element with their equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SolviraTagRecord) {
            return false
        }
        return id == other.id && tags == other.tags
    }

    /**
     * Combines the same two fields as equals, so equal records hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + tags.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The layout is id, then the tag count, then each tag in order, which is what createFromParcel
     * reads back. The flags and cached names are not written, so an unparceled copy starts with
     * defaults.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(tags.size)
        for (tag in tags) {
            tag.writeToParcel(parcel, 0)
        }
    }

    class SolviraTagRecordCreator : Parcelable.Creator<SolviraTagRecord> {
        override fun createFromParcel(parcel: Parcel): SolviraTagRecord {
            // A null id read here makes the later id!! throw.
            val id = parcel.readString()
            val tagsSize = parcel.readInt()
            val tags = ArrayList<SolviraTag>(tagsSize)
            for (i in 0 until tagsSize) {
                // Each tag is read with SolviraTag's own CREATOR, matching the per-tag
                // writeToParcel calls.
                tags.add(SolviraTag.CREATOR.createFromParcel(parcel) as SolviraTag)
            }
            return SolviraTagRecord(id!!, tags)
        }

        override fun newArray(size: Int): Array<SolviraTagRecord?> {
            return arrayOfNulls(size)
        }
    }
}
