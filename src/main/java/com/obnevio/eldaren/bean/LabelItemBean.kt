/*
 * Presents a tag record as a SolviraTreeNode; each override reads from data, while parentData and
 * rootData serve only to build the full name.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.SolviraTag
import eldaren.model.SolviraTreeNode

/**
 * Wraps a nullable SolviraTag. With data null, ids and counts read 0 and texts read empty.
 */
@Keep
class LabelItemBean : SolviraTreeNode {
    var data: SolviraTag? = null
    var parentData: SolviraTag? = null
    var rootData: SolviraTag? = null

    fun isTopped(): Boolean {
        return data?.isStick == 1
    }

    /**
     * Mutates the wrapped tag, so parentId() reflects the change; does nothing when data is null.
     */
    fun modifyParentId(mockId: Long) {
        data?.parentId = mockId
    }

    override fun childCount(): Int {
        return data?.childCount ?: 0
    }

    override fun collectNum(): Int {
        return data?.itemTotal ?: 0
    }

    override fun <T> getOriginData(): T? {
        @Suppress("UNCHECKED_CAST")
        return data as? T
    }

    override fun id(): Long {
        return data?.tagId ?: 0L
    }

    override fun nodeEmoji(): String {
        return data?.tagEmoji ?: ""
    }

    override fun nodeTitle(): String {
        return data?.tagName ?: ""
    }

    override fun parentId(): Long {
        return data?.parentId ?: 0L
    }

    override fun pinyinName(): String {
        return data?.pinYinName ?: ""
    }

    // 树的顶层的名字
    override fun topNodeName(): String {
        // The built name is cached on the tag, so parentData and rootData must be set before the
        // first call; later changes to them are ignored.
        if (data?.fullName.isNullOrEmpty()) {
            data?.fullName = data?.createFullName(parentData,rootData)
        }
        return data?.fullName.orEmpty()
    }

}
