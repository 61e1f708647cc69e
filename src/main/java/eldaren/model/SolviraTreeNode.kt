/*
 * Extends TreeItem with name, pinyin, count and emoji accessors, plus typed access to each node's
 * original data.
 */
package eldaren.model

import com.obnevio.eldaren.widget.tree.TreeItem

interface SolviraTreeNode : TreeItem {
    /**
     * 层级名称获取函数
     * @return 返回当前item 所属的最顶层级名称
     */
    fun topNodeName(): String

    fun pinyinName(): String

    fun collectNum(): Int

    fun nodeEmoji(): String
    fun <T> getOriginData(): T?

}
