/*
 * Walks the expanded parts of a subtree, listing in display order, or counting, the rows shown
 * below a node.
 */
package com.obnevio.eldaren.widget.tree

object TreeNodeUtils {

    // 辅助方法：递归收集所有展开子树节点
    internal fun <T : TreeItem> collectDescendants(node: TreeNode<T>, list: MutableList<TreeNode<T>>) {
        node.getChildren().forEach { child ->
            list.add(child)
            if (child.isExpanded()) {
                collectDescendants(child, list)
            }
        }
    }

    /**
     * Adds into counts[0]. With includeAll false, the top node's children are counted even when it
     * is collapsed. Example: 3 children, one expanded with 2 children, adds 5.
     */
    internal fun countDescendants(node: TreeNode<*>, counts: IntArray, includeAll: Boolean = true) {
        if (counts.isEmpty() || (!node.isExpanded() && includeAll)) {
            return
        }
        // 记录当前节点的子节点数量
        counts[0] += node.getChildren().size
        // 递归统计子节点的子节点数量
        node.getChildren().forEach { child ->
            countDescendants(child, counts)
        }
    }
}
