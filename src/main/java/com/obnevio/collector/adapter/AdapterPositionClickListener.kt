package com.obnevio.collector.adapter

import android.view.View

internal class AdapterPositionClickListener(private val adapter: SolviraHomeLlistAdapter, private val position: Int) : View.OnClickListener {

    /**
     * The item is read at click time using the position captured at bind, so that position must
     * still be within items.
     */
    override fun onClick(v: View?) {
        adapter.itemClickListener?.invoke(adapter.items[position])
    }
}
