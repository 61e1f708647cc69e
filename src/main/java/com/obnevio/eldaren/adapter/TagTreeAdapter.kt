/*
 * Shows a tag tree in a RecyclerView: read-only nodes get the top-label row layout, and all others
 * get the label row. In select mode, rows show a status icon; on label rows a tap flips the node's
 * check, rebinds the row and reports the change to the item-checked listener. Partial refreshes
 * use string payloads: count visibility reaches both holders, but the search-hit highlight reaches
 * only label rows. Side-bar letters come from the pinyin name of a row's top-level ancestor. Two
 * methods rebuild the list from a given list plus the current nodes, split by hasLockedAncestor.
 */
package com.obnevio.eldaren.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.obnevio.eldaren.R
import com.obnevio.eldaren.viewmodel.SolviraTagViewModel
import com.obnevio.eldaren.widget.tree.BaseTreeViewHolder
import com.obnevio.eldaren.widget.tree.TreeIndentConfig
import com.obnevio.eldaren.widget.tree.TreeNode
import com.obnevio.eldaren.widget.tree.TreeRecyclerAdapter
import eldaren.model.SolviraTreeNode

/**
 * Each lookup calls findViewById again and throws on a missing id, so both row layouts must hold
 * every id their holder reads (ll_anchor is read only by the label row).
 */
private val View.ll_anchor get() = findViewById<View>(R.id.ll_anchor)!!
private val View.iv_expand get() = findViewById<View>(R.id.iv_expand)!!
private val View.tv_label_name get() = findViewById<android.widget.TextView>(R.id.tv_label_name)!!
private val View.tv_label_num get() = findViewById<android.widget.TextView>(R.id.tv_label_num)!!
private val View.iv_select_status get() = findViewById<android.widget.ImageView>(R.id.iv_select_status)!!
private val View.iv_top_indicator get() = findViewById<View>(R.id.iv_top_indicator)!!

class TagTreeAdapter(treeDisplayParams: TreeIndentConfig)
    : TreeRecyclerAdapter<SolviraTreeNode>(treeDisplayParams) {
    /**
     * The holders' bindPayload matches these by string equality; a payload a holder does not list
     * is ignored.
     */
    private val showCollectNumPayload: String = "showCollectNumPayload"
    private val hitNodePayload: String = "hitNodePayload"
    private val unHitNodePayload: String = "unHitNodePayload"

    /**
     * Read only while binding, so a change shows only after the owner makes the rows rebind.
     */
    var isSelectMode: Boolean = false

    private var itemCheckedListener: ((TreeNode<SolviraTreeNode>, Boolean) -> Unit)? = null

    /** In select mode a tap on a row's status icon flips the row's check and reports it here. */
    fun setOnItemCheckedListener(listener: ((TreeNode<SolviraTreeNode>, Boolean) -> Unit)?) {
        itemCheckedListener = listener
    }

    private var collectNumVisible = true

    override fun createNodeViewHolder(parent: ViewGroup, viewType: Int): BaseTreeViewHolder<SolviraTreeNode> {
        // Type 1 is what getItemViewType returns for read-only nodes; any other type gets the
        // label layout.
        return when (viewType) {
            1 -> {
                TopLabelTreeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_collector_top_label, parent, false))
            }
            else -> {
                LabelTreeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_collector_label, parent, false))
            }
        }
    }

    // 过滤节点Bean
    fun filterNodes(predicate: (TreeNode<SolviraTreeNode>) -> Boolean): List<TreeNode<SolviraTreeNode>> {
        return this.nodes.filter(predicate)
    }

    /**
     * Position of the row to check next, set by the owner after clearSelected.
     */
    val positionForCheckLiveData: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    // 清除所有选中状态
    @SuppressLint("NotifyDataSetChanged")
    fun clearSelected() {
        // Unchecks every node, including rows not on screen, then rebinds all rows so the select
        // icons and name colors follow.
        nodes.forEach { it.setChecked(false) }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // A position with no node gives type 2.
        val node = getNodeAt(position)
        // 只读节点使用顶部标签布局(1)，其余节点使用普通标签布局(2)
        return if (node?.isReadOnly() == true) 1 else 2
    }

    // 传入position，获取该position的字母
    fun getSectionLetter(position: Int): Char {
        var node: TreeNode<SolviraTreeNode>? = getNodeAt(position)
        // Example: a top-level name starting with 'b' gives 'b' as is; a name starting with a
        // digit, an empty name or null data gives '#'.
        if (node != null && node.parentId == 0L && !node.hasLockedAncestor()) {
            val firstChar = node.data?.pinyinName()?.firstOrNull()
            return if(firstChar?.isLetter() == true) firstChar else '#'
        }
        // Nodes with a locked ancestor get a blank; a null node also passes through the loop
        // untouched and ends with a blank.
        if (node?.hasLockedAncestor() == true) return ' '
        // A child takes the letter of the root it reaches through parent links, so all rows of one
        // subtree share a section.
        while (node?.parent != null) {
            node = node.parent
        }
        // 非顶级节点 向上找到最上层的tag 取最上层tag的首字母
        if (node != null) {
            val firstChar = node.data?.pinyinName()?.firstOrNull()
            return if(firstChar?.isLetter() == true) firstChar else '#'
        }
        return ' '
    }

    // 传入一个节点是否被搜索命中
    fun updateHitState(position: Int, hit: Boolean) {
        // Out-of-range positions are ignored. Only label rows react to these payloads, and a full
        // bind of a label row resets it to no highlight.
        if (isValidPosition(position)) {
            notifyItemChanged(position, if (hit) hitNodePayload else unHitNodePayload)
        }
    }

    // 根据字母找到该字母在列表中第一次出现的position
    fun findPositionByLetter(letter: CharSequence): Int {
        // This checks only top-level nodes and compares their index letter, the one the side bar
        // shows ('#' for a name that starts with no letter). It returns -1 when nothing matches.
        // A String must be passed, because String.equals is false for other CharSequence types.
        return nodes.indexOfFirst { it.parentId == 0L && SolviraTagViewModel.indexLetter(it.data?.pinyinName())?.toString() == letter }
    }

    /**
     * Keeps the current nodes with a locked ancestor, in order, then appends list; other current
     * nodes are dropped. Example: current [L1, A, L2] and list [B] give [L1, L2, B]; a locked node
     * also in list appears twice.
     */
    fun setNodesLockedFirst(list: List<TreeNode<SolviraTreeNode>>) {
        val allNodes = nodes
        val newNodes = mutableListOf<TreeNode<SolviraTreeNode>>()
        for (node in allNodes) {
            node?.let {
                if (it.hasLockedAncestor()) {
                    newNodes.add(node)
                }
            }
        }
        val currentNodes = mutableListOf<TreeNode<SolviraTreeNode>>()
        currentNodes.addAll(newNodes)
        currentNodes.addAll(list)
        setNodes(currentNodes)
    }


    /**
     * The given list comes first, then the current nodes without a locked ancestor; current locked
     * nodes are dropped. Example: current [L1, A] and list [X] give [X, A].
     */
    fun setNodesUnselectedFirst(list: List<TreeNode<SolviraTreeNode>>) {
        val allNodes = nodes
        val lockedNodes = mutableListOf<TreeNode<SolviraTreeNode>>()
        for (node in allNodes) {
            node?.let {
                if (!it.hasLockedAncestor()) {
                    lockedNodes += node
                }
            }
        }
        val currentNodes = mutableListOf<TreeNode<SolviraTreeNode>>()
        currentNodes.addAll(list)
        currentNodes.addAll(lockedNodes)
        setNodes(currentNodes)
    }

    override fun bindNodeView(node: TreeNode<SolviraTreeNode>, holder: BaseTreeViewHolder<SolviraTreeNode>, position: Int) {
        holder.bindNode(node)
    }

    fun setCollectNumVisible(visible: Boolean) {
        collectNumVisible = visible
        // Only the count visibility changes through this payload; the counts themselves update on
        // the next full bind.
        notifyItemRangeChanged(0, nodes.size, showCollectNumPayload)
    }

    /**
     * Row for read-only nodes. It handles only the count payload, so search hits never highlight
     * it, and its status icon gets no click handler.
     */
    inner class TopLabelTreeViewHolder(view: View) : BaseTreeViewHolder<SolviraTreeNode>(view) {

        /**
         * The expand icon and the name view are handed to the base holder as its toggle and action
         * views.
         */
        override fun getToggleView(): View {
            return itemView.iv_expand
        }

        override fun getActionView(): View {
            return itemView.tv_label_name
        }

        override fun bindNode(node: TreeNode<SolviraTreeNode>) {
            // With null data, the name, count and indicator keep whatever a recycled view last
            // showed.
            node.data?.let {
                itemView.tv_label_name.text = it.topNodeName()
                itemView.tv_label_num.text = it.collectNum().toString()
                itemView.tv_label_num.visibility = if (collectNumVisible) View.VISIBLE else View.GONE
                itemView.iv_top_indicator.visibility = if(node.isReadOnly()) View.VISIBLE else View.GONE
            }
            if (isSelectMode) {
                itemView.iv_select_status.visibility = View.VISIBLE
                if (node.isChecked()) {
                    itemView.iv_select_status.setImageResource(R.drawable.ic_collection_tag_added)
                    itemView.tv_label_name.setTextColor(itemView.context.resources.getColor(R.color.color_89ceef))
                } else {
                    itemView.iv_select_status.setImageResource(R.drawable.ic_collection_tag_add)
                    itemView.tv_label_name.setTextColor(itemView.context.resources.getColor(R.color.collector_main_txt_color))
                }
            } else {
                itemView.iv_select_status.visibility = View.GONE
            }

        }

        override fun bindPayload(node: TreeNode<SolviraTreeNode>, payloads: List<Any>) {
            payloads.forEach {
                when (it) {
                    showCollectNumPayload -> {
                        itemView.tv_label_num.visibility = if (collectNumVisible) View.VISIBLE else View.GONE
                    }
                }
            }
        }
    }

    inner class LabelTreeViewHolder(view: View) : BaseTreeViewHolder<SolviraTreeNode>(view) {

        override fun getToggleView(): View {
            return itemView.iv_expand
        }

        override fun getActionView(): View {
            return itemView.tv_label_name
        }

        @SuppressLint("SetTextI18n")
        override fun bindNode(t: TreeNode<SolviraTreeNode>) {
            // Cleared on each full bind, so a recycled row, or a rebind after a hit, starts
            // without the hit highlight.
            itemView.ll_anchor.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.transparent)
            t.data?.let { data ->
                itemView.tv_label_name.text = "${data.nodeEmoji()} ${data.nodeTitle()}"
                itemView.tv_label_num.text = "${data.collectNum()}"
                itemView.tv_label_num.visibility = if (collectNumVisible) View.VISIBLE else View.GONE
            }
            if (isSelectMode) {
                itemView.iv_select_status.visibility = View.VISIBLE
                if (t.isChecked()) {
                    itemView.iv_select_status.setImageResource(R.drawable.ic_collection_tag_added)
                    itemView.tv_label_name.setTextColor(itemView.context.resources.getColor(R.color.color_89ceef))
                } else {
                    itemView.iv_select_status.setImageResource(R.drawable.ic_collection_tag_add)
                    itemView.tv_label_name.setTextColor(itemView.context.resources.getColor(R.color.collector_main_txt_color))
                }
                // A null listener passes null here, which removes any handler a recycled view
                // carried from an earlier bind.
                itemView.iv_select_status.setOnClickListener(itemCheckedListener?.let { listener ->
                    View.OnClickListener {
                        // The check flips before notifyItemChanged so the rebind reads the new
                        // state; the listener then gets the value after the flip.
                        t.setChecked(!t.isChecked())
                        notifyItemChanged(adapterPosition)
                        listener(t, t.isChecked())
                    }
                })
            } else {
                itemView.iv_select_status.visibility = View.GONE
            }
        }

        override fun bindPayload(t: TreeNode<SolviraTreeNode>, payloads: List<Any>) {
            payloads.forEach {
                when (it) {
                    showCollectNumPayload -> {
                        itemView.tv_label_num.visibility = if (collectNumVisible) View.VISIBLE else View.GONE
                    }
                    // Hit rows get the highlight background; unhit rows go back to transparent,
                    // the same state bindNode sets.
                    hitNodePayload -> {
                        itemView.ll_anchor.background =
                                ContextCompat.getDrawable(itemView.context, R.drawable.bg_label_hit_drawable)
                    }
                    unHitNodePayload -> {
                        itemView.ll_anchor.background =
                                ContextCompat.getDrawable(itemView.context, R.drawable.transparent)
                    }
                }
            }
        }
    }
}
