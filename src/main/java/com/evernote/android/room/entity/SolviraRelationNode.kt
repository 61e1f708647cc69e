package com.evernote.android.room.entity

import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Ignore
import androidx.room.Relation
import com.google.gson.annotations.SerializedName

@Keep
class SolviraRelationNode {
    @Embedded
    @SerializedName("current")
    var self: SolviraTag? = null

    /**
     * Room fills this with the tag whose tag_id equals this row's parent_id, and leaves it null
     * when none matches.
     */
    @Relation(parentColumn = "parent_id", entityColumn = "tag_id", entity = SolviraTag::class)
    var parent: SolviraTag? = null

    @Relation(parentColumn = "root_id", entityColumn = "tag_id", entity = SolviraTag::class)
    var root: SolviraTag? = null

    @Ignore
    var state: Int = 0

    /**
     * get the full name of the tag from solvira node tree, built from its root, parent and itself;
     */
    val fullName: String
        get() = self?.createFullName(parent, root, addPrefixBlank = false)?.trim() ?: ""

    /**
     * convert one tag-node to a tag-record;
     * the root is only added when it differs from both the node itself and its parent.
     */
    fun toTagRecord(guid: String): SolviraTagRecord {
        val members = ArrayList<SolviraTag>()
        self?.let { members.add(it) }
        parent?.let { members.add(it) }
        // The root is added only when it is neither self nor parent. When both self and parent are
        // null it is never added.
        root?.let { tag ->
            val sid = self?.tagId
            val rid = parent?.tagId
            if ((sid != null || rid != null) && tag.tagId != sid && tag.tagId != rid) {
                members.add(tag)
            }
        }
        return SolviraTagRecord(guid, members)
    }
}
