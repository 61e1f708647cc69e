/*
 * Forwards a click on a search record row to the adapter's clickListener with the name of the
 * record at the captured position.
 */
package com.obnevio.eldaren.adapter

import android.view.View

internal class SearchRecordItemClickListener(
    val adapter: SearchRecordAdapter,
    val position: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.clickListener?.invoke(view, adapter.records[position].name)
    }

}
