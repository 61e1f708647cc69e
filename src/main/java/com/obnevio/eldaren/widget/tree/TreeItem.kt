package com.obnevio.eldaren.widget.tree

// ========== 树形数据标识（必需） ==========
// TreeItem 承载树型关系，TreeNode 管理树型结构
interface TreeItem {
    /**
     * An id of 0 matches the root parent id used in drag handling.
     */
    fun id(): Long
    fun parentId(): Long
    fun nodeTitle(): String

    // 用于判断叶子节点
    fun childCount(): Int
}
