/*
 * Base holder for the adapter: a non-null toggle view gets expand and collapse clicks, an action
 * view gets click and long-click listeners, and the binding hooks do nothing by default.
 */
package com.obnevio.eldaren.widget.tree

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseTreeViewHolder<T : TreeItem>(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun getToggleView(): View?

    open fun getActionView(): View? {
        return null
    }

    //子类选择性实现，默认不处理DiffUtil第三参数，即payloads
    open fun bindPayload(node: TreeNode<T>, payloads: List<Any>) {

    }

    //子类选择性实现，动态更新item内的控件
    open fun bindNode(node: TreeNode<T>) {
    }
}
