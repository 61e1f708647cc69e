/*
 * Exercises TreeNode's parent links, levels, leaf state and inherited lock, and TreeNodeUtils'
 * walks that descend only into expanded nodes unless told otherwise. The node helper sets both
 * directions of each parent link, which the ancestor checks and the walks rely on.
 */
package com.obnevio.eldaren.widget.tree

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TreeNodeTest {

    private class Item(val id: Long, val parent: Long, val count: Int) : TreeItem {
        override fun id() = id
        override fun parentId() = parent
        override fun nodeTitle() = "n$id"
        override fun childCount() = count
    }

    /**
     * The data records the parent's id, or 0 for a root; count is the child count the item
     * reports.
     */
    private fun node(id: Long, parent: TreeNode<Item>?, count: Int = 0): TreeNode<Item> {
        val n = TreeNode<Item>()
        n.setData(Item(id, parent?.getId() ?: 0L, count))
        n.setParent(parent)
        parent?.getChildren()?.add(n)
        return n
    }

    @Test
    fun lockOfAnAncestorPassesDownAndLevelsCountFromTheRoot() {
        val root = node(1, null, 1)
        val child = node(2, root, 1)
        val grand = node(3, child)

        assertFalse(grand.hasLockedAncestor())
        // Levels count from 1 at the root, so root, child and grand are 1, 2 and 3.
        assertEquals(3, grand.getLevel())
        assertEquals(2L, grand.getParentId())
        assertTrue(grand.isLeaf())
        assertFalse(child.isLeaf())

        // Only the root is locked; the asserts below show child and grand reading as locked
        // through that ancestor.
        root.setLocked(true)
        assertTrue(grand.hasLockedAncestor())
        assertTrue(child.isLocked())
        assertTrue(grand.isLocked())
    }

    @Test
    fun onlyExpandedSubtreesAreCollectedAndCounted() {
        val root = node(1, null, 2)
        val open = node(2, root, 1)
        val shut = node(3, root, 1)
        val underOpen = node(4, open)
        node(5, shut)
        root.setExpanded(true)
        open.setExpanded(true)

        val list = mutableListOf<TreeNode<Item>>()
        TreeNodeUtils.collectDescendants(root, list)
        // Depth first: open, then its child underOpen, then shut; shut's child is skipped because
        // shut is collapsed.
        assertEquals(listOf(open, underOpen, shut), list)

        val counts = IntArray(1)
        TreeNodeUtils.countDescendants(root, counts)
        // The root's count covers the same three nodes.
        assertEquals(3, counts[0])

        val collapsed = IntArray(1)
        TreeNodeUtils.countDescendants(shut, collapsed)
        assertEquals(0, collapsed[0])
        // Passing false counts through a collapsed node, so shut's single child gives 1.
        TreeNodeUtils.countDescendants(shut, collapsed, false)
        assertEquals(1, collapsed[0])
    }
}
