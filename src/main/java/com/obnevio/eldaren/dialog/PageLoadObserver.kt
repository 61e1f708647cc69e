/*
 * Merges each loaded page of relation nodes into the edit-tag dialog's adapter. It stores the page
 * on the dialog and marks each node selected or unselected by whether the dialog already holds it.
 * It then appends the nodes, notifies the inserted range and clears the searching flag. After a
 * first page it asks the dialog to load more. Nothing happens while the adapter is null.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evernote.android.room.entity.SolviraRelationNode
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraPageBean

internal class PageLoadObserver(val dialog: EditTagDialogLauncher.EditTagDialog): Observer<Any> {
    override fun onChanged(t: Any) {
        t as SolviraPageBean<SolviraRelationNode>
        dialog.editTagAdapter?.apply {
            dialog.relationPage = t
            // A first page replaces the list and shows the empty hint when the page has no data
            // and the field holds text.
            if (t.isFirstPage()) {
                // The old size is read before clearing, so the removal notice covers every old
                // row; for example, 15 rows give a removal of 0 to 15.
                val count = data.size
                data.clear()
                notifyItemRangeRemoved(0, count)
                val tvEmptySearchResult = dialog.findViewById<TextView>(R.id.tv_empty_search_result)
                val typed = dialog.findViewById<TextView>(R.id.et_input_tag).text.isNotEmpty()
                tvEmptySearchResult.visibility = if (typed && t.datas.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            // 3: selected, 2: unselected
            t.datas?.forEach { node ->
                node.state = if (dialog.containsTagNode(node)) 3 else 2
            }
            // After a first page, start is 0. A later page of 10 nodes added to 15 rows reports
            // positions 15 to 24 as inserted.
            val start = data.size
            // A page with null data adds nothing and reports an empty range.
            data.addAll(t.datas ?: emptyList())
            notifyItemRangeInserted(start, data.size - start)
            dialog.isSearching = false
            if (t.isFirstPage()) {
                dialog.loadMoreSearchResults()
            }
        }
    }
}
