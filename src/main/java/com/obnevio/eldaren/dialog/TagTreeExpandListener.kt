/*
 * Loads the children of a tag node whose expansion is blocked, through the view model. It then
 * checks each loaded child whose full path matches a tag already added in the dialog. The match
 * compares full names built from the child's path from root to leaf. Each match refreshes the
 * adapter and the dialog's tag states.
 */
package com.obnevio.eldaren.dialog

import android.annotation.SuppressLint
import com.evernote.Evernote
import com.evernote.android.room.entity.SolviraTag
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.bean.LabelItemBean
import com.obnevio.eldaren.widget.tree.TreeExpandListener
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

/**
 * A {@link TreeExpandListener} implementation for dealing with the tag tree expand events in [TagEditDialog].
 */
class TagTreeExpandListener(private val dialog: TagEditDialog) : TreeExpandListener<SolviraTreeNode> {

    /**
     * The lint warning is suppressed because a match calls notifyDataSetChanged on the whole
     * adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onNodeExpandBlocked(node: TreeNode<SolviraTreeNode>, position: Int, nodePosition: Int) {
        // Nothing happens when tagViewModel is null; the callback's list may be null, in which
        // case nothing is checked.
        dialog.tagViewModel?.expandNode(node, dialog.tagTreeAdapter) { childNodes ->
            // 已添加的标签，新展开的标签中状态为选中
            childNodes?.let { newTagList ->
                for (addedTag in dialog.addedTags) {
                    // Checks every added tag against every loaded child, walking the child's
                    // ancestors each time.
                    for (tagNode in newTagList) {
                        // The path is gathered leaf first and then reversed. For example, C under
                        // B under A gives [C, B, A], which becomes [A, B, C].
                        val fullPathNames = mutableListOf<SolviraTag?>()
                        fullPathNames.add((tagNode.data as? LabelItemBean)?.data)
                        var parentTagNode = tagNode.parent
                        while (parentTagNode != null) {
                            fullPathNames.add((parentTagNode.data as? LabelItemBean)?.data)
                            parentTagNode = parentTagNode.parent
                        }
                        fullPathNames.reverse()
                        // The record is built only to compare fullName, so a new guid is generated
                        // for every pair that is checked.
                        val tagRecord = SolviraTagRecord(Evernote.generateGuid(), ArrayList(fullPathNames) as ArrayList<SolviraTag>)
                        val tagName = tagNode.data?.nodeTitle()
                        // Skips children with no title, or whose full path name differs from the
                        // added tag's.
                        if (tagName.isNullOrEmpty() || addedTag.fullName != tagRecord.fullName) {
                            continue
                        }
                        tagNode.isChecked = true
                        dialog.tagTreeAdapter.notifyDataSetChanged()
                        dialog.refreshTagStates()
                        // Stops at the first matching child for this added tag and moves on to
                        // the next added tag.
                        break
                    }
                }
            }
        }
    }

    override fun onNodeExpanded(node: TreeNode<SolviraTreeNode>, position: Int) {
        // do nothing
    }

    override fun onNodeCollapsed(node: TreeNode<SolviraTreeNode>, position: Int) {
        // do nothing
    }
}
