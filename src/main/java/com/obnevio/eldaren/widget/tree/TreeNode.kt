/*
 * Holds one TreeItem together with its place in the tree, a parent link and an ordered children
 * list, and the per-node state the adapter reads: expansion, checked, locked, read-only and
 * sortIndex. Id and parent id come from the item and fall back to 0 when there is no item. Level
 * and inherited locking are found by walking parent links upward, so they reflect the links as
 * they are at call time. Properties and getter/setter functions reach the same storage.
 */
package com.obnevio.eldaren.widget.tree

// TreeNode 是树形列表的节点封装
//
// Callers use both the getter/setter functions below and property syntax (node.data,
// node.children, node.isExpanded = …), so the fields are also properties; their JVM accessor
// names are moved aside so they do not clash with the functions.
class TreeNode<T : TreeItem>() {
    @get:JvmName("dataValue") @set:JvmName("dataValue")
    var data: T? = null
    @get:JvmName("parentValue") @set:JvmName("parentValue")
    var parent: TreeNode<T>? = null
    /**
     * List order is display order, because the adapter flattens children in this order.
     */
    @get:JvmName("childrenValue") @set:JvmName("childrenValue")
    var children: MutableList<TreeNode<T>> = mutableListOf()
    private var expanded: Boolean = false

    private var checked: Boolean = false//选择状态
    private var locked: Boolean = false        // 树节点锁定状态，父节点锁定时子节点也视为锁定
    private var readOnly: Boolean = false        // 是否为只读节点
    /**
     * Starts at -1, so a new node cannot be expanded through toggleNode until something sets this
     * to 0.
     */
    @get:JvmName("sortIndexValue") @set:JvmName("sortIndexValue")
    var sortIndex: Int = -1        // 为 0 时可展开下级节点，非 0 时不能展开下级节点

    /**
     * Reads and writes the same field as setExpanded and isExpanded(), so either route gives the
     * same state.
     */
    @get:JvmName("isExpandedValue") @set:JvmName("isExpandedValue")
    var isExpanded: Boolean
        get() = expanded
        set(value) {
            expanded = value
        }

    @get:JvmName("isCheckedValue") @set:JvmName("isCheckedValue")
    var isChecked: Boolean
        get() = checked
        set(value) {
            checked = value
        }

    @get:JvmName("idValue")
    val id: Long
        get() = getId()

    @get:JvmName("parentIdValue")
    val parentId: Long
        get() = getParentId()

    fun isLocked(): Boolean = locked

    /**
     * Every node without data has id 0, so to id comparisons all such nodes look alike.
     */
    fun getId() = data?.id() ?: 0L

    fun getParentId() = data?.parentId() ?: 0L

    // 判断是否为叶子节点
    fun isLeaf(): Boolean = children.isEmpty() && data?.childCount() == 0

    // 判断当前节点是否存在锁定的父节点（递归向上查找）
    fun hasLockedAncestor(): Boolean {
        if (locked) {
            return true
        }
        // 递归向上检查所有父节点（若父节点本身是锁定的自然会返回true）
        val hasLockedParent = parent?.hasLockedAncestor() ?: false
        // A lock found above is copied onto this node and stays after the ancestor is unlocked;
        // only setLocked(false) clears it.
        if (hasLockedParent) {
            // 如果父节点被锁定，自动将当前节点也标记为锁定状态
            this.locked = true
        }
        return hasLockedParent
    }

    /**
     * If either side has no data, the two count as different, so DiffUtil rebinds the row;
     * otherwise T's equals decides.
     */
    fun isSameContent(node: TreeNode<T>): Boolean {
        val old = data ?: return false
        val new = node.data ?: return false
        return old == new
    }

    // Setter for update
    fun setLocked(b: Boolean) {
        this.locked = b
    }

    fun setChecked(b: Boolean) {
        this.checked = b
    }

    fun setSortIndex(index: Int) {
        this.sortIndex = index
    }

    fun setParent(otherParent: TreeNode<T>?) {
        this.parent = otherParent
    }

    fun setReadOnly(readonly: Boolean) {
        this.readOnly = readonly
    }

    fun setData(data: T) {
        this.data = data
    }

    fun setExpanded(isExpand: Boolean) {
        this.expanded = isExpand
    }

    fun getData(): T? {
        return this.data
    }

    fun isChecked(): Boolean {
        return this.checked
    }

    fun getSortIndex(): Int {
        return this.sortIndex
    }

    fun getParent(): TreeNode<T>? {
        return this.parent
    }

    fun isReadOnly(): Boolean {
        return this.readOnly
    }

    fun isExpanded(): Boolean {
        return this.expanded
    }

    fun getChildren(): MutableList<TreeNode<T>> {
        return this.children
    }

    // level 计算，没有父节点的节点 level=1
    fun getLevel(): Int {
        // Example: a root is level 1, its child is level 2 and a grandchild is level 3.
        val parentLevel = parent?.getLevel() ?: 0
        return parentLevel + 1
    }
}
