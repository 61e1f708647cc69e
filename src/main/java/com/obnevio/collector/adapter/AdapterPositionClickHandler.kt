package com.obnevio.collector.adapter

import android.view.View

internal class AdapterPositionClickHandler(
        private val adapter: SolviraHomeLlistAdapter,
        private val position: Int) : View.OnClickListener {

    /**
     * The item is read from items at click time by the captured position, which must still be in
     * range.
     */
    override fun onClick(v: View?) {
        adapter.itemClickListener?.invoke(adapter.items[position])
    }
}
