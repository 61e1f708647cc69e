package com.obnevio.eldaren.dialog

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraPageBean

internal class SolviraPageObserver (private val owner: TagEditDialog) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        // A null value or any other type throws here.
        val dataList = t as SolviraPageBean
        // If there is no adapter, the whole page is ignored, including setSearchPage.
        owner.editTagAdapter?.let { adapter ->

            owner.setSearchPage(dataList)

            if (dataList.isFirstPage()) {
                // The count is captured before clear so the removal notice covers every old row.
                val previousCount = adapter.nodes.size
                adapter.nodes.clear()
                adapter.notifyItemRangeRemoved(0, previousCount)

                // The empty-result label is updated only for a first page, so later empty pages
                // leave it alone.
                owner.findViewById<TextView>(R.id.tv_empty_search_result)
                    .setVisibility(if (dataList.datas.isNullOrEmpty()) View.VISIBLE else View.GONE)
            }

            dataList.datas ?.forEach {

                // 3 marks a selected node, 2 an unselected one
                it.state = if (owner.isNodeSelected(it)) {
                    3
                }else {
                    2
                }
            }

            adapter.nodes.apply {
                // The old size is the start of the inserted range. Inserting 20 rows after 40
                // gives range 40..59.
                val insertPosition = adapter.nodes.size
                addAll(dataList.datas ?: emptyList())
                adapter.notifyItemRangeInserted(insertPosition, adapter.nodes.size - insertPosition)
            }

            owner.setLoadingMore(false)

            // After a first page, the next page is requested right away.
            if (dataList.isFirstPage()) {
                owner.loadMoreResults()
            }

        }

    }
}
