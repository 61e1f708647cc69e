/*
 * Reacts to each edit of the tag search box. It marks the host as loading more, starts a search
 * for the new text, and switches which panels are visible.
 */
package com.obnevio.eldaren.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.obnevio.eldaren.R

internal class TagSearchTextWatcher(private val host: TagEditDialog) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        host.loadingMore = true
        host.searchViewModel?.search(s.toString(), false)
        // A null Editable counts as empty. With text, the clear button and the search results
        // show. Empty, the recent tags, their title and the my-tags panel show instead.
        val isEmptyText = s?.isEmpty() ?: true
        host.findViewById<View>(R.id.iv_clear_text).visibility = if (isEmptyText.not()) View.VISIBLE else View.GONE
        host.findViewById<View>(R.id.rv_search_result_tags).visibility = if (isEmptyText.not()) View.VISIBLE else View.GONE
        host.findViewById<View>(R.id.rv_recently_tags).visibility = if (isEmptyText) View.VISIBLE else View.GONE
        host.findViewById<View>(R.id.tv_recently_tags_title).visibility = if (isEmptyText) View.VISIBLE else View.GONE
        host.findViewById<View>(R.id.nsv_my_tags).visibility = if (isEmptyText) View.VISIBLE else View.GONE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
