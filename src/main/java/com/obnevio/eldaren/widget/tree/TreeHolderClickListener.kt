/*
 * Turns a click on any attached view into a click on the holder's itemView.
 */
package com.obnevio.eldaren.widget.tree

import android.view.View

internal class TreeHolderClickListener(val holder: BaseTreeViewHolder<*>) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.itemView.performClick()
    }
}
