/*
 * Feeds paged search results of relation nodes into the owner's tag adapter. A first page clears
 * the list, shows or hides the empty-result label, appends its nodes and then asks the owner for
 * more. Later pages only append. Each node's state is set from owner.isNodeAdded before it is
 * inserted.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.evernote.android.room.entity.SolviraRelationNode
import com.obnevio.eldaren.bean.SolviraPageBean

internal class SolviraPageObserver (private val owner: TagEditDialog) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val dataList = t as SolviraPageBean<SolviraRelationNode>
        // If there is no adapter, the whole page is ignored, including the searchPage update.
        owner.editTagAdapter?.let { adapter ->

            owner.searchPage = dataList

            if (dataList.isFirstPage()) {
                // The count is taken before clearing, so the removal notice covers exactly the old
                // rows.
                val previousCount = adapter.data.size
                adapter.data.clear()
                adapter.notifyItemRangeRemoved(0, previousCount)

                owner.findViewById<TextView>(R.id.tv_empty_search_result)
                    .setVisibility(if (dataList.datas.isNullOrEmpty()) View.VISIBLE else View.GONE)
            }

            dataList.datas ?.forEach {

                // 3 marks a selected node, 2 an unselected one
                it.state = if (owner.isNodeAdded(it)) {
                    3
                }else {
                    2
                }
            }

            adapter.data.apply {
                // The insert start is captured before addAll. When datas is null, the inserted
                // count is zero.
                val insertPosition = adapter.data.size
                addAll(dataList.datas ?: emptyList())
                adapter.notifyItemRangeInserted(insertPosition, adapter.data.size - insertPosition)
            }

            owner.loadingMore = false

            if (dataList.isFirstPage()) {
                owner.loadMoreResults()
            }

        }

    }
}
