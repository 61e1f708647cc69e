/*
 * Passes SolviraSearchResult updates to the fragment's handleSearchResult and sets the title from
 * paging.total. Failures and missing data go to onError when one was given.
 */
package com.obnevio.eldaren.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraSearchResult
import com.obnevio.eldaren.bean.ResponseJson

class SearchResultObserver(private val onError: ((ResponseJson<SolviraSearchResult>) -> Unit)?,  private val fragment: SolviraSearchResultFragment) : Observer<ResponseJson<SolviraSearchResult>> {
    override fun onChanged(t: ResponseJson<SolviraSearchResult>) {
        if (t.isSuccess() && t.error == null) {
            if (t.data != null) {
                fragment.handleSearchResult(t.data!!)
                // The title counts paging.total and not the number of entries in the current page.
                fragment.requireView().findViewById<TextView>(R.id.tv_collect_title).text = fragment.getString(R.string.eldaren_search_result_title, t.data!!.paging.total)
            }
            else {
                // Null data counts as an error even when the response reports success.
                onError?.invoke(t)
            }
        }
        else {
            onError?.invoke(t)
        }
    }
}
