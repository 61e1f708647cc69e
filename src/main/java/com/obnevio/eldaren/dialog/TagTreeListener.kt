/*
 * Handles clicks on the dialog's tag tree by asking the view model to expand the clicked node with
 * a callback; collapse and expand events do nothing. The callback walks the returned nodes for
 * each selected tag, builds each node's path as a temporary record and checks the node when that
 * full name equals the tag's, or when an abbreviated 'start/.../end' simple name brackets it. Each
 * match refreshes the label adapter and recent tag states.
 */
package com.obnevio.eldaren.dialog

import android.annotation.SuppressLint
import com.evernote.Evernote
import com.evernote.android.room.entity.SolviraTag
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.bean.LabelItemBean
import com.obnevio.eldaren.widget.tree.TreeEventListener
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

private class TagTreeListener(
    private val dialog: SolviraEditTagController.InnerDialog
) : TreeEventListener<SolviraTreeNode> {
    override fun onNodeCollapsed(
        data: TreeNode<SolviraTreeNode>,
        position: Int
    ) = Unit

    override fun onNodeExpanded(
        data: TreeNode<SolviraTreeNode>,
        position: Int
    ) = Unit

    @SuppressLint("NotifyDataSetChanged")
    override fun onNodeClicked(
        data: TreeNode<SolviraTreeNode>,
        eleId: Int,
        position: Int
    ) {
        // When getTagViewModel returns null, the click is ignored.
        dialog.getTagViewModel()
            ?.expandNode(data, dialog.getLabelAdapterOf(),
                TagTreeCallback(this))
    }

    private class TagTreeCallback(
        private val listener: TagTreeListener
    ) : Function1<List<TreeNode<SolviraTreeNode>>?, Unit> {
        override fun invoke(items: List<TreeNode<SolviraTreeNode>>?) {
            if (items == null) return
            // A node matched by several selected tags is checked and refreshed once per match.
            for (tag: SolviraTagRecord in listener.dialog.selectedTags) {
                for (node: TreeNode<SolviraTreeNode> in items) {
                    // collect the node's path up to the root, then put it in root-first order
                    val path: MutableList<SolviraTag?> = ArrayList()
                    // Non-LabelItemBean data adds null, which filterNotNull drops before the
                    // record is built.
                    path.add((node.data as? LabelItemBean)?.data)
                    var parent: TreeNode<SolviraTreeNode>? = node.parent
                    while (true) {
                        if (parent == null) break
                        path.add((parent.data as? LabelItemBean)?.data)
                        parent = parent.parent
                    }
                    path.reverse()
                    // The fresh guid is never compared; the record only supplies a full name.
                    val record: SolviraTagRecord =
                        SolviraTagRecord(Evernote.generateGuid(), ArrayList(path.filterNotNull()))
                    if (!node.data?.nodeTitle().isNullOrEmpty() && tag.fullName == record.fullName) {
                        node.isChecked = true
                        listener.dialog.getLabelAdapterOf().notifyDataSetChanged()
                        listener.dialog.refreshRecentTagStatesOf()
                    }
                    if (!node.data?.nodeTitle().isNullOrEmpty() && tag.simpleName != tag.fullName) {
                        var startKey = ""
                        var endKey = ""
                        // an abbreviated name keeps only the start and the end of the path around "/.../"
                        if (tag.simpleName.contains("/.../")) {
                            runCatching {
                                val keys: List<String> = tag.simpleName.split("/.../")
                                // With two or more delimiters only the first two pieces count:
                                // 'A/.../B/.../C' gives start 'A' and end 'B'.
                                startKey = keys[0]
                                endKey = keys[1]
                            }
                            // E.g. 'Work/.../Notes' checks a node whose full name starts with
                            // 'Work' and ends with 'Notes'; '/.../Notes' has an empty start and
                            // never matches.
                            if (startKey.isNotEmpty() && endKey.isNotEmpty() && record.fullName
                                    .startsWith(startKey) && record.fullName.endsWith(endKey)
                            ) {
                                node.isChecked = true
                                listener.dialog.getLabelAdapterOf().notifyDataSetChanged()
                                listener.dialog.refreshRecentTagStatesOf()
                            }
                        }
                    }
                }
            }
        }

    }
}
