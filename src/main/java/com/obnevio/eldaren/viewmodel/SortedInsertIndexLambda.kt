/*
 * Computes the insert position for a new top-level node by scanning the adapter's flat list
 * backward from its end. addNewNode passes this to adapter.addChildNode. The result is a list
 * index, or -1 when no position is found.
 */
package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

/**
 * Finds the position in the list at which [newNode] is inserted, ordered by pinyin initial.
 */
internal class SortedInsertIndexLambda(
    private val viewModel: SolviraTagViewModel,
    private val newNode: TreeNode<SolviraTreeNode>
) : (List<TreeNode<SolviraTreeNode>>) -> Int {

    override fun invoke(list: List<TreeNode<SolviraTreeNode>>): Int {
        // A null from findNextIndex, which arises when a scanned node has no name or an empty one,
        // ends the search with -1.
        val index = findNextIndex(list) ?: return -1
        return when {
            // no usable position: insert after the last node with a locked ancestor
            index < 0 -> {
                val iterator = list.listIterator(list.size)
                while (iterator.hasPrevious()) {
                    if (iterator.previous().hasLockedAncestor()) {
                        return iterator.nextIndex()
                    }
                }
                -1
            }
            else -> index
        }
    }

    private fun findNextIndex(collection: List<TreeNode<SolviraTreeNode>>): Int? {
        // A new node with no name, or an empty one, gets -1, which sends invoke to the
        // locked-ancestor fallback.
        val nameInitial = newNode.getData()?.pinyinName()?.firstOrNull() ?: return -1
        if (nameInitial.isLetter()) {
            val iterator = collection.listIterator(collection.size)
            while (iterator.hasPrevious()) {
                val node = iterator.previous()
                val itemName = node.getData()?.pinyinName() ?: return null
                val itemInitial = itemName.firstOrNull() ?: return null
                // Example: for initial 'c' and unlocked top-level nodes 'a', 'b', 'd', the scan
                // skips 'd', matches 'b' and returns 1, the index of 'b' itself.
                if (node.getParent() == null && !node.hasLockedAncestor() && itemInitial <= nameInitial) {
                    return iterator.nextIndex()
                }
            }
            return -1
        } else {
            // Initials that are not letters, such as digits, skip the name comparison and take the
            // index of the last node with a locked ancestor.
            val iterator = collection.listIterator(collection.size)
            while (iterator.hasPrevious()) {
                val node = iterator.previous()
                if (node.hasLockedAncestor()) {
                    return iterator.nextIndex()
                }
            }
            return -1
        }
    }
}
