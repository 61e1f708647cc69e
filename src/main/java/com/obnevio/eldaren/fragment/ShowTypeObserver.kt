/*
 * Applies a new show type to the main screen. Type 0 selects the comment-content hint and the
 * content-unit title, while any other value selects the comment hint and the comment-count title.
 * The search hint title is rebuilt from the fixed prefix plus the current keyword.
 */
package com.obnevio.eldaren.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R

internal class ShowTypeObserver(private val fragment: EldarenMainFragment) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val type = t as Int
        fragment.setShowType(type)
        fragment.setHint(
            if (fragment.getShowType() == 0) fragment.getString(R.string.solvira_search_hint_comment_content) //短笔记
            else fragment.getString(R.string.solvira_search_hint_comment) //短笔记
        )
        fragment.requireView().findViewById<TextView>(R.id.tv_search_hint_title).text =
            "${fragment.getString(R.string.solvira_search_hint)}${fragment.getKeyword()}"
        //更新typetitle
        fragment.setTypeTitle(
            if (fragment.getShowType() == 0) fragment.getString(R.string.solvira_content_unit)
            else fragment.getString(R.string.solvira_type_comment_num) //短笔记
        )
    }
}
