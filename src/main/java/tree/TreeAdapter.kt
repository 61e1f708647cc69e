package tree

import com.obnevio.eldaren.widget.tree.TreeItem
import com.obnevio.eldaren.widget.tree.TreeNode

interface TreeAdapter<T: TreeItem> {
    /**
     * Nullable, so callers must handle a position that has no node.
     */
    fun getNode (position: Int): TreeNode<T>?

    fun clear ()

    fun insertRange (
        fromPosition: Int,
        toPosition: Int,
        nodes: MutableList<TreeNode<T>>,
        silently: Boolean,
        notify: Boolean
    )

    /**
     * Checks a range of positions rather than a single node.
     */
    fun isExpanded (fromPosition: Int, toPosition: Int): Boolean

    fun expand (from: Int)
    fun collapse (from: Int)
}
