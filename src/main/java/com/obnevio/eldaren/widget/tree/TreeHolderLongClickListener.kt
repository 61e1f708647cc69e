/*
 * Replays a long click as a long click on the holder's itemView and always reports it consumed.
 */
package com.obnevio.eldaren.widget.tree

import android.view.View

internal class TreeHolderLongClickListener(val holder: BaseTreeViewHolder<*>) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        holder.itemView.performLongClick()
        return true
    }
}
