package com.obnevio.eldaren.dialog

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraPageBean

internal class PageLoadObserver(val dialog: EditTagDialogLauncher.EditTagDialog): Observer<Any> {
    override fun onChanged(t: Any) {
        t as SolviraPageBean
        dialog.editTagAdapter?.apply {
            dialog.relationPage = t
            // A first page replaces the list and shows the empty hint when the page has no data.
            if (t.isFirstPage) {
                val count = nodes.size
                nodes.clear()
                // The count is taken before the clear, so the removal range matches the old size.
                notifyItemRangeRemoved(0, count)
                val tvEmptySearchResult = dialog.findViewById<TextView>(R.id.tv_empty_search_result)
                tvEmptySearchResult.visibility = if (t.datas.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            // 3: selected, 2: unselected
            t.datas?.forEach { node ->
                node.state = if (dialog.containsTreeNode(node)) 3 else 2
            }
            val start = nodes.size
            nodes.addAll(t.datas ?: emptyList())
            // Only appended rows are notified. For example, 20 existing rows plus 10 new ones
            // notify positions 20 to 29.
            notifyItemRangeInserted(start, nodes.size - start)
            dialog.setSearching(false)
            if (t.isFirstPage) {
                // A second page is requested straight after the first.
                dialog.loadMoreSearchResults()
            }
        }
    }
}
