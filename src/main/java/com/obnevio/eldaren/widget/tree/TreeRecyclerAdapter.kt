/*
 * Shows a tree as a flat RecyclerView list. The insertion and removal arithmetic assumes that
 * datas lists each expanded node followed directly by its visible descendants. Expanding,
 * collapsing, adding and removing splice subtree rows in or out with matching item notifications,
 * and setNodes replaces the rows through a DiffUtil pass. For dragging, saveSnapshot copies the
 * rows, isExpanded moves a row, and insertRange picks the dropped node's new parent or restores
 * the snapshot. Subclasses supply the holders and their content; this class sets indentation,
 * listeners and toggle state.
 */
package com.obnevio.eldaren.widget.tree

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.google.android.exoplayer2.util.UiUtils
import java.util.Collections
import tree.TreeAdapter

// TreeRecyclerAdapter 是树形列表的统一封装
// 我们在[Adapter]之上约定了展开/折叠和移动等公共行为。
// 具体业务类型由 BaseTreeViewHolder 子类实现
abstract class TreeRecyclerAdapter<T : TreeItem>(
    //缩进配置
    private var indentConfig: TreeIndentConfig
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), TreeAdapter<T> {

    /**
     * Diff callback for setNodes: rows match by id, and a matched row is unchanged when
     * isSameContent holds. It gives no change payload, so a changed row is rebound through the
     * full bind.
     */
    class TreeNodeItemCallBack<T : TreeItem>(
        private val oldList: List<TreeNode<T>>,
        private val newNodes: List<TreeNode<T>>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newNodes.size
        }

        //此方法用来自定义判断条件，这里用 id 比较
        override fun areItemsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            // Rows whose node has no data all have id 0, so they match one another.
            return oldList[oldItemPosition].getId() == newNodes[newItemPosition].getId()
        }

        //判断两项内容是否相同
        override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            val old = oldList[oldItemPosition]
            val new = newNodes[newItemPosition]
            return old.isSameContent(new)
        }
    }

    /**
     * The index arithmetic in addChildNode, insertNodeAfter, removeNode and toggleNode relies on
     * each expanded node being followed directly by its visible descendants, in children order.
     */
    protected val datas: MutableList<TreeNode<T>> by lazy { mutableListOf<TreeNode<T>>() }

    /**
     * The rows in display order, read-only.
     */
    val nodes: List<TreeNode<T>>
        get() = datas

    private val hiddenNodes = mutableListOf<TreeNode<T>>()

    // 快照列表，保存 datas 列表的元素
    // 当拖拽操作非法或没有任何改变时，可以通过快照来恢复到操作前的状态
    private val snapshotNodes = mutableListOf<TreeNode<T>>()

    private var itemListener: TreeItemListener<T>? = null

    private var expandListener: TreeExpandListener<T>? = null

    private var moveListener: TreeMoveListener<T>? = null

    // 展开完成监听
    fun setExpandListener(listener: TreeExpandListener<T>?) {
        expandListener = listener
    }

    //拖拽中监听
    fun setMoveListener(listener: TreeMoveListener<T>?) {
        moveListener = listener
    }

    // item操作监听
    fun setItemListener(listener: TreeItemListener<T>?) {
        this.itemListener = listener
    }

    /**
     * Unlike getNodeAt, this throws IndexOutOfBoundsException for an out-of-range position.
     */
    override fun getNode(position: Int): TreeNode<T> {
        return datas[position]
    }

    // 按位置取出节点，越界时返回 null
    fun getNodeAt(position: Int): TreeNode<T>? {
        if (position !in 0 until datas.size) {
            return null
        }
        return datas[position]
    }

    fun getItemListener(): TreeItemListener<T>? {
        return itemListener
    }

    protected fun isValidPosition(position: Int): Boolean {
        return position >= 0 && position < datas.size
    }

    abstract fun bindNodeView(
        node: TreeNode<T>,
        holder: BaseTreeViewHolder<T>,
        position: Int
    )

    abstract fun createNodeViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseTreeViewHolder<T>

    override fun getItemCount(): Int {
        return datas.size
    }

    // 通知开始滚动
    override fun collapse(position: Int) {
        itemListener?.onScrollStart()
    }

    // 通知滚动结束
    override fun expand() {
        itemListener?.onScrollEnd()
    }

    // 保存一份快照，拖拽非法或没有改变时用于恢复
    override fun saveSnapshot(position: Int) {
        // Holds the same node objects, so a restore brings back row order and membership but not
        // changes to node fields such as expansion.
        snapshotNodes.clear()
        snapshotNodes.addAll(datas)
    }

    // 用于拖动时移动列表项
    override fun isExpanded(fromPosition: Int, toPosition: Int): Boolean {
        AppUtils.logDebug("onItemDragging: fromPosition = $fromPosition -> toPosition = $toPosition")
        // If either position is out of range, the rows stay unchanged and the method returns
        // false.
        if (fromPosition >= datas.size || fromPosition < 0 || toPosition >= datas.size || toPosition < 0) {
            return false
        }
        // Both branches carry the row at toPosition to fromPosition and shift the rows between by
        // one: for rows A,B,C,D, from 0 to 2 gives C,A,B,D, and from 2 to 0 gives B,C,A,D.
        if (fromPosition < toPosition) {
            for (i in toPosition downTo fromPosition + 1) {
                AppUtils.logDebug("onItemDragging i = $i i-1 = ${i - 1}")
                //此分支中toPosition>fromPosition
                Collections.swap(datas, i, i - 1)
            }
            // The notification names that same move, toPosition to fromPosition, so the views
            // follow the data.
            notifyItemMoved(toPosition, fromPosition)
        } else {
            //此分支中toPosition<=fromPosition
            for (i in toPosition until fromPosition) {
                AppUtils.logDebug("onItemDragging i = $i i+1 = ${i + 1}")
                Collections.swap(datas, i, i + 1)
            }
            notifyItemMoved(toPosition, fromPosition)
        }
        return true
    }

    // 用于拖动完成时更新节点
    override fun insertRange(
        fromPosition: Int,
        targetPosition: Int,
        list: List<TreeNode<T>>,
        subset: Boolean,
        isValid: Boolean
    ) {
        // The dropped row cur is judged by the row above it, prev: no prev means top level; prev
        // in a locked subtree means top level, or a restore when subset is set; subset means a
        // child of prev; otherwise cur becomes a sibling of prev, unless prev shows its children.
        AppUtils.logDebug("onItemDragFinished: fromPosition = $fromPosition targetPosition = $targetPosition subset = $subset isValid = $isValid")
        if (!isValid) {
            // 拖拽失败，恢复列表快照
            restoreSnapshot()
            return
        }
        // An out-of-range target returns without a restore, so the rows stay as dragged and the
        // snapshot is kept.
        if (!isValidPosition(targetPosition)) {
            // 目标位置无效，不做处理
            return
        }

        val cur = getNodeAt(targetPosition) ?: return

        val prevPosition = targetPosition - 1
        if (!isValidPosition(prevPosition)) {
            // 拖动项移动到最顶部
            handleParentChange(cur, null)
            return
        }

        val prev = datas[prevPosition]
        // hasLockedAncestor also marks prev itself locked when an ancestor is locked, and that
        // mark stays after this check.
        if (prev.hasLockedAncestor()) {
            // 前一项处于被锁定的子树中
            if (subset) {
                // 恢复快照
                restoreSnapshot()
            } else {
                handleParentChange(cur, null)
            }
        } else if (subset) {
            // 作为前一项的子节点
            handleParentChange(cur, prev)
        } else {
            // prev's children rows follow it, so cur would sit between prev and its first child
            // without being taken as a child; the drop is undone.
            if (prev.isExpanded() && !prev.isLeaf()) {
                restoreSnapshot()
            } else {
                // 移动到前一项的父节点下
                handleParentChange(cur, prev.getParent())
            }
        }
    }

    // 处理父节点变化：父节点变化时通知监听，否则恢复快照
    private fun handleParentChange(node: TreeNode<T>, newParent: TreeNode<T>?) {
        // Compares the data's parentId with the new parent's id, using 0 for no parent. Example: a
        // node whose parentId is 5, dropped under node 5, counts as unchanged and is restored.
        // When the ids differ, only the listener is told; parent links, children lists and the
        // snapshot stay as they are.
        val currentParentId = node.getParentId()
        val newParentId = newParent?.getId() ?: 0

        if (currentParentId != newParentId) {
            // 父节点发生变化，通知监听
            moveListener?.onNodeParentChanged(node, newParent)
        } else {
            // 父节点未变化，恢复快照
            restoreSnapshot()
        }
    }

    /**
     * 恢复到操作前的快照状态
     * 当拖拽操作非法或没有任何改变时调用
     */
    @SuppressLint("NotifyDataSetChanged")
    fun restoreSnapshot() {
        // The snapshot is cleared after use, so a second restore without a new saveSnapshot or
        // setNodes leaves no rows.
        datas.clear()
        datas.addAll(snapshotNodes)
        notifyDataSetChanged()
        // 清空快照列表
        snapshotNodes.clear()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createNodeViewHolder(parent, viewType)
    }

    // 为每个树节点设置偏移量
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // onCreateViewHolder returns only results of createNodeViewHolder, so this cast holds.
        val holder = holder as BaseTreeViewHolder<T>
        val node = datas[position]
        //计算偏移量
        val indent = indentConfig.getIndentWidth() * (node.getLevel() - indentConfig.getLevelOffset())
        var padding = indent
        //是否需要调整缩进
        val isNeedAdjustIndent = indentConfig.getMaxPadding() - padding < indentConfig.getMinPadding()
        if (isNeedAdjustIndent) {
            //调整缩进
            padding = (indentConfig.getMaxPadding() - indentConfig.getMinPadding())
        }
        // Top, right and bottom padding are also set to 0, replacing any padding from the layout.
        holder.itemView.setPadding(padding, 0, 0, 0)
        indentConfig.getMaxPadding()
        val deltaY = .0f
        // 去除拖拽时的阴影
        holder.itemView.translationZ = deltaY
        holder.itemView.translationX = deltaY
        holder.itemView.translationY = deltaY
        holder.itemView.background = null

        // Listeners are created fresh on each bind and capture this bind's node and position.
        holder.itemView.setOnClickListener(TreeItemClickListener(this, holder, node, position))
        var view = holder.getActionView()
        view?.let {
            it.setOnClickListener(TreeHolderClickListener(holder))
        }
        view = holder.getActionView()
        view?.let {
            it.setOnLongClickListener(TreeHolderLongClickListener(holder))
        }

        view = holder.getToggleView()
        view?.let {
            // Through its parent's TouchDelegate, the toggle's touch area is widened on each side
            // by UiUtils.dpToPx(12).
            expandTouchArea(it, UiUtils.dpToPx(12))
            it.setOnClickListener(NodeClickListener(this, node, position, holder))
        }
        holder.itemView.setOnLongClickListener(TreeItemLongClickListener(this, node, position, holder))

        holder.getToggleView()?.let {
            it.isVisible = !node.isLeaf()
        }

        bindNodeView(datas[position], holder, position)
        val item = datas[position]
        view = holder.getToggleView()
        view?.let {
            // Visibility is set again after bindNodeView, so whatever the subclass did, the toggle
            // shows only for non-leaf nodes.
            if (item.isLeaf()) {
                // 当当前节点是叶子节点时，不显示切换按钮
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
            // The selected state follows expansion, and toggleNode updates it the same way after a
            // click.
            it.isSelected = item.isExpanded()
        }
    }

    fun setNodes(newList: List<TreeNode<T>>) {
        // The diff runs against the current rows before they are replaced, with move detection on.
        // newList's elements are copied into datas, so later changes to newList itself are not
        // shown. They also become the drag snapshot: a drag that ends after a reload (its row
        // rebound by the reload) restores the reloaded rows, not the replaced ones.
        val result = DiffUtil.calculateDiff(TreeNodeItemCallBack(datas, newList), true)
        // newList must not be the nodes list itself, because clearing datas would empty it before
        // it is copied.
        datas.clear()
        datas.addAll(newList)
        snapshotNodes.clear()
        snapshotNodes.addAll(newList)
        // Updates are sent only after datas holds the new rows, since the notified positions refer
        // to the new list.
        result.dispatchUpdatesTo(this)
    }

    // 在 findIndex 找到的节点（及其已展开的子树）之后插入节点
    fun addChildNode(node: TreeNode<T>, findIndex: (MutableList<TreeNode<T>>) -> Int) {
        //找到目标节点的位置
        val nodeIndex = findIndex(datas)
        // Counts the visible rows under the found node: its children, the children of each
        // expanded child, and whatever countDescendants adds below that for expanded
        // grandchildren.
        var flattenIndex = if (isValidPosition(nodeIndex) && datas[nodeIndex].isExpanded()) {
            val indexArray = intArrayOf(0)
            val existNode = datas[nodeIndex]
            if (existNode.isExpanded()) {
                //统计已展开过的节点
                indexArray[0] = indexArray[0] + existNode.getChildren().size
                // 遍历记录每个可展开节点的子节点数量
                existNode.getChildren().forEach { child ->
                    if (indexArray.isNotEmpty() && child.isExpanded()) {
                        //叠加第二层节点
                        indexArray[0] = indexArray[0] + child.getChildren().size
                        // 第三层子节点数量
                        child.getChildren().forEach { grandChild ->
                            //统计全量子级
                            TreeNodeUtils.countDescendants(grandChild, indexArray)
                        }
                    }
                }
            }
            // Example: the found node is at row 2 with 3 children, one of them expanded with 2
            // children and none deeper: 3 + 2 = 5, so flattenIndex is 7 and the node goes in at
            // row 8, just past the subtree.
            nodeIndex + indexArray[0]
        } else {
            //未展开时直接插入到目标节点之后
            nodeIndex
        }
        // 插入到目标节点已展开子树的下方
        val insertIndex = flattenIndex + 1
        // If findIndex returns -1, insertIndex is 0 and the node is put first. The node is only
        // added as a row; no parent or children list changes here.
        if (insertIndex in 0..datas.size) {
            datas.add(insertIndex, node)
            // 更新UI
            notifyItemInserted(insertIndex)
        }
    }

    // 把新节点插入到指定父节点展开后的对应位置
    fun insertNodeAfter(parent: TreeNode<T>, newNode: TreeNode<T>) {
        // 收集父节点下已展开的全部节点
        val flattenList = mutableListOf<TreeNode<T>>()
        // Flattens the parent's visible subtree in display order. newNode is expected to be among
        // parent's children already, because its index in this list fixes its row.
        parent.getChildren().forEach { child ->
            flattenList.add(child)
            if (child.isExpanded()) {
                // 收集第三层子节点
                child.getChildren().forEach { grandChild ->
                    flattenList.add(grandChild)
                    if (grandChild.isExpanded()) {
                        TreeNodeUtils.collectDescendants(grandChild, flattenList)
                    }
                }
            }
        }
        var flattenIndex = datas.indexOf(parent)
        if (!isValidPosition(flattenIndex)) {
            return
        }
        // Example: parent at row 4 with children a (expanded, with a1 and a2), b and newNode
        // flattens to a, a1, a2, b, newNode; index 4 puts newNode at row 4 + 4 + 1 = 9. If newNode
        // is missing from the list, index is -1 and it lands at row 4, above the parent.
        val index = flattenList.indexOf(newNode)
        //尝试在展开树的后面插入
        flattenIndex += (index + 1)
        // 插入新的子节点
        if (flattenIndex in 0..datas.size) {
            datas.add(flattenIndex, newNode)
            // 更新UI
            notifyItemInserted(flattenIndex)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun attachNode(currentNode: TreeNode<T>, parent: TreeNode<T>?) {
        // With parent's sortIndex 0, the node is appended to parent's children. Otherwise it is
        // refused and, if an expand listener is set, reported as blocked. With no parent, or with
        // a refusal and no expand listener, the node is made top level and its row is rebound.
        var hasHandled = parent != null
        if (parent != null) {
            if (parent.getSortIndex() == 0) {
                //先添加数据
                parent.getChildren().add(currentNode)
                currentNode.setParent(parent)
                // An expanded parent already shows its rows, so the node's row stays where it was
                // dropped, and only that row and the parent row are rebound.
                if (parent.isExpanded()) {
                    val nodeIndex = datas.indexOf(currentNode)
                    if (isValidPosition(nodeIndex)) {
                        notifyItemRangeChanged(nodeIndex, hiddenNodes.size + 1)
                    }
                    val parentIndex = datas.indexOf(parent)
                    if (isValidPosition(parentIndex)) {
                        notifyItemChanged(parentIndex)
                    }
                } else {
                    // With a collapsed parent, the dropped row is removed, then expandNode
                    // reinserts all of parent's children, the new one last, directly below the
                    // parent.
                    datas.remove(currentNode)
                    if (hiddenNodes.isNotEmpty()) {
                        datas.removeAll(hiddenNodes)
                    }
                    notifyDataSetChanged()
                    expandNode(parent)
                }
            } else {
                hasHandled = false
                if (expandListener != null) {
                    // The dropped row is taken out first, and parentIndex is looked up after that
                    // removal; it is -1 if the parent has no row.
                    datas.remove(currentNode)
                    if (hiddenNodes.isNotEmpty()) {
                        datas.removeAll(hiddenNodes)
                    }
                    notifyDataSetChanged()
                    val parentIndex = datas.indexOf(parent)
                    expandListener?.onNodeExpandBlocked(parent, parentIndex, parent.getSortIndex())
                    hasHandled = true
                }
            }
        }
        // Reached with no parent, or with a refused parent and no expand listener: the node loses
        // its parent link and its row stays in place.
        if (!hasHandled) {
            currentNode.setParent(null)
            val nodeIndex = datas.indexOf(currentNode)
            if (isValidPosition(nodeIndex)) {
                notifyItemRangeChanged(nodeIndex, hiddenNodes.size + 1)
            }
        }
    }

    /**
     * Rebinds each in-range position and skips the rest; e.g. [0, 5, -1] on 3 rows rebinds only
     * row 0.
     */
    fun refreshPositions(positions: List<Int>) {
        positions.forEach {
            if (isValidPosition(it)) {
                notifyItemChanged(it)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val holder = holder as BaseTreeViewHolder<T>
        // Non-empty payloads go only to bindPayload, so indentation, listeners and toggle state
        // stay as last bound; empty payloads take the full bind through super.
        if (payloads.isNotEmpty()) {
            holder.bindPayload(datas[position], payloads)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Removes the node's row, plus the rows of its visible subtree when it is expanded, then
     * unlinks it from its parent. A node with no row is still unlinked. Its own children stay
     * attached to it.
     */
    fun removeNode(node: TreeNode<T>, onParentUpdated: ((TreeNode<T>) -> Unit)?) {
        val parentNode = node.getParent()
        val flattenIndex = datas.indexOf(node)
        // 删除节点
        if (isValidPosition(flattenIndex)) {
            //更新数据
            datas.removeAt(flattenIndex)
            //更新ui
            if (node.isExpanded() && !node.isLeaf()) {
                // After the node's row is removed, its subtree rows start at the node's old index,
                // so one range from there, sized subtree plus one, covers the node and its
                // subtree.
                val collectTree = mutableListOf<TreeNode<T>>()
                node.getChildren().forEach { child ->
                    collectTree.add(child)
                    if (child.isExpanded()) {
                        // 收集第三层子节点
                        child.getChildren().forEach { grandChild ->
                            collectTree.add(grandChild)
                            if (grandChild.isExpanded()) {
                                TreeNodeUtils.collectDescendants(grandChild, collectTree)
                            }
                        }
                    }
                }
                datas.removeAll(collectTree)
                notifyItemRangeRemoved(flattenIndex, collectTree.size + 1)
            } else {
                // 更新UI, 删除 RecyclerView 对应的视图
                notifyItemRemoved(flattenIndex)
            }
        }
        if (parentNode != null) {
            // 更新父子节点的关系，删除子节点
            parentNode.getChildren().remove(node)
            val remainChildCount = parentNode.getChildren().size
            // The callback runs after the child has been removed, but before an emptied parent is
            // marked collapsed.
            onParentUpdated?.invoke(parentNode)
            // With no children left the parent is collapsed, and the rebind below shows that on
            // its toggle.
            if (remainChildCount == 0) {
                //更新父节点的展开状态,关闭折叠图标
                parentNode.setExpanded(false)
            }
            // 刷新父节点的显示（如折叠箭头）
            val groupIndex = datas.indexOf(parentNode)
            if (isValidPosition(groupIndex)) {
                notifyItemChanged(groupIndex)
            }
        }
    }

    private fun expandTouchArea(view: View, padding: Int) {
        // Posted to the parent, so the hit rect is read later instead of during bind, when the
        // toggle may not be laid out yet.
        val parentView = view.parent as View
        parentView.post(TouchAreaExpander(view, padding, parentView))
    }

    // 展开指定的树节点
    fun expandNode(rootNode: TreeNode<T>) {
        // Marks the node expanded and inserts, right after it, its children's rows together with
        // the rows of any expanded descendants. Unlike toggleNode it ignores sortIndex, and it
        // does not check for rows already shown, so it suits a node whose children are not on
        // screen.
        rootNode.setExpanded(true)
        // 找到该节点
        val index = datas.indexOf(rootNode)
        if (isValidPosition(index)) {
            notifyItemChanged(index)
        }
        // 收集一级子节点及其已展开的子树
        val list = mutableListOf<TreeNode<T>>()
        rootNode.getChildren().forEach { child ->
            list.add(child)
            if (child.isExpanded()) {
                TreeNodeUtils.collectDescendants(child, list)
            }
        }
        //插入子节点
        insertNodes(rootNode, list)
    }

    // 插入一组节点
    private fun insertNodes(node: TreeNode<T>, list: List<TreeNode<T>>) {
        // A node no longer among the rows (a reload replaced them while its children loaded) gives
        // index 0 and gets no rows: its children are shown only under a row of their parent.
        val index = datas.indexOf(node) + 1
        // Example: with the node at row 3 and four nodes to add, index is 4 and rows 4 to 7 are
        // inserted. An empty list inserts nothing but still logs success.
        if (index in 1..datas.size) {
            datas.addAll(index, list)
            notifyItemRangeInserted(index, list.size)
            AppUtils.logDebug("addNodesInner success! index = $index , list size = ${list.size}")
        } else {
            AppUtils.logDebug("addNodesInner exception! index = $index")
        }
    }

    companion object {

        /**
         * Gives code in this module read access to the private moveListener.
         */
        internal fun <T:TreeItem> getMoveListener(adapter: TreeRecyclerAdapter<T>): TreeMoveListener<T>? {
            return adapter.moveListener
        }

        // 统一的节点展开收缩方法
        internal fun <T : TreeItem> toggleNode(
            adapter: TreeRecyclerAdapter<T>,
            node: TreeNode<T>,
            position: Int,
            holder: BaseTreeViewHolder<T>
        ) {
            // Leaves return at once. Otherwise the expansion is flipped first. Expanding with
            // sortIndex 0 inserts the visible subtree after the node and reports onNodeExpanded.
            // Expanding with any other sortIndex flips the flag back, inserts nothing and reports
            // onNodeExpandBlocked. Collapsing removes the subtree rows and reports
            // onNodeCollapsed. position is the bind-time position and only reaches the listener.
            if (node.isLeaf()) {
                return
            }

            // 切换节点的展开状态
            node.setExpanded(!node.isExpanded())

            // 用于存储节点的所有子节点
            val flattenList = mutableListOf<TreeNode<T>>()

            // 判断节点是否已展开
            if (node.isExpanded()) {
                // 当节点展开条件允许时
                if (node.getSortIndex() == 0) {
                    //展开当前节点
                    // 遍历当前节点下的所有子节点，包括嵌套的子节点
                    node.getChildren().forEach { child ->
                        flattenList.add(child)
                        // Nested expansion flags are kept across a collapse, so reopening a node
                        // brings back the deeper rows that were open before.
                        if (child.isExpanded()) {
                            // 收集第三层子节点
                            child.getChildren().forEach { grandChild ->
                                flattenList.add(grandChild)
                                if (grandChild.isExpanded()) {
                                    TreeNodeUtils.collectDescendants(grandChild, flattenList)
                                }
                            }
                        }
                    }

                    // 插入子节点并更新UI
                    adapter.insertNodes(node, flattenList)

                    // 通知节点展开事件
                    adapter.expandListener?.onNodeExpanded(node, position)
                } else {
                    //不展开下一层节点
                    node.setExpanded(false)
                    // 通知不能展开的事件
                    adapter.expandListener?.onNodeExpandBlocked(node, position, node.getSortIndex())
                }
            } else {
                //折叠当前节点
                //组装节点
                node.getChildren().forEach { child ->
                    flattenList.add(child)
                    if (child.isExpanded()) {
                        // 收集第三层子节点
                        child.getChildren().forEach { grandChild ->
                            flattenList.add(grandChild)
                            if (grandChild.isExpanded()) {
                                TreeNodeUtils.collectDescendants(grandChild, flattenList)
                            }
                        }
                    }
                }

                // 当节点折叠时，移除该节点的所有子节点
                // 子节点从该节点的下一个位置开始
                val startIndex = adapter.datas.indexOf(node) + 1
                // removeSize is taken before removal; the rows are expected to lie directly after
                // the node, which matches the single range notified.
                val removeSize: Int = flattenList.size
                if (startIndex in 0 until adapter.datas.size) {
                    adapter.datas.removeAll(flattenList)
                    adapter.notifyItemRangeRemoved(startIndex, removeSize)
                    AppUtils.logDebug("removeNodesInner success! index = $startIndex , list size = $removeSize")
                } else {
                    AppUtils.logDebug("removeNodesInner exception,index = $startIndex")
                }

                // 通知节点折叠事件
                adapter.expandListener?.onNodeCollapsed(node, position)
            }
            // 更新UI，更新展开指示图标按钮的选中状态（视图不存在时为null）
            holder.getToggleView()?.isSelected = node.isExpanded()
        }
    }
}
