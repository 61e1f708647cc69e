/*
 * Drives the edit-tag dialog's search UI from its text field. After each change, it marks the
 * dialog as searching and sends the full text to the search view model. It then switches between
 * two sets of views. When there is text, it shows the search results with a clear icon. When the
 * field is empty, it shows recent tags, the tag list and the letter side bar.
 */
package com.obnevio.eldaren.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.widget.DLSideBar

/**
 * 搜索文本变化监听
 */
class SearchTextWatcher(private val dialog: EditTagDialogLauncher.EditTagDialog) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // isSearching is set on every edit, including one that clears the field.
        dialog.isSearching = true
        // With a null searchViewModel no search runs, but the view toggling below still happens.
        dialog.searchViewModel?.search(editable.toString(),false)
        // Null or empty text counts as cleared: e.g. deleting the last character hides the results
        // and the clear icon, and brings back the recent tags, the full list and the side bar.
        val hintClearIcon = editable == null||editable.isEmpty()
        dialog.findViewById<ImageView>(R.id.iv_clear_text)!!.visibility = if (hintClearIcon) GONE else VISIBLE
        dialog.findViewById<RecyclerView>(R.id.rv_search_result_tags)!!.visibility = if (hintClearIcon) GONE else VISIBLE
        dialog.findViewById<RecyclerView>(R.id.rv_recently_tags)!!.visibility = if (hintClearIcon) VISIBLE else GONE
        dialog.findViewById<TextView>(R.id.tv_recently_tags_title)!!.visibility = if (hintClearIcon) VISIBLE else GONE
        dialog.findViewById<NestedScrollView>(R.id.nsv_my_tags)!!.visibility = if (hintClearIcon) VISIBLE else GONE
        dialog.findViewById<RecyclerView>(R.id.rv_label)!!.visibility = if (hintClearIcon) VISIBLE else GONE
        dialog.findViewById<DLSideBar>(R.id.side_bar)!!.visibility = if (hintClearIcon) VISIBLE else GONE
    }

    /**
     * Only afterTextChanged does any work; this callback and onTextChanged are left empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
