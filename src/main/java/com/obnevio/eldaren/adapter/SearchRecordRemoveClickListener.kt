/*
 * Calls deleteListener with the record's name before removing it, since after removal that
 * position holds another record, then redraws the list.
 */
package com.obnevio.eldaren.adapter

import android.view.View

internal class SearchRecordRemoveClickListener(
    val adapter: SearchRecordAdapter,
    val position: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.deleteListener?.invoke(view, adapter.records[position].name)
        adapter.records.removeAt(position)
        adapter.notifyDataSetChanged()
    }

}
