package tree

import com.obnevio.eldaren.widget.tree.TreeItem
import com.obnevio.eldaren.widget.tree.TreeNode

/** What a drag callback tells the tree list: start, each move, the drop and the end of a drag. */
interface TreeAdapter<T: TreeItem> {
    fun getNode (position: Int): TreeNode<T>

    /** A drag starts at [position]. */
    fun collapse (position: Int)

    /** The drag is over. */
    fun expand ()

    /** Keeps the rows as they are, to restore them when the drop is refused. */
    fun saveSnapshot (position: Int)

    fun insertRange (
        fromPosition: Int,
        toPosition: Int,
        nodes: List<TreeNode<T>>,
        silently: Boolean,
        notify: Boolean
    )

    /**
     * Moves the row while dragging; checks a range of positions rather than a single node.
     */
    fun isExpanded (fromPosition: Int, toPosition: Int): Boolean
}
