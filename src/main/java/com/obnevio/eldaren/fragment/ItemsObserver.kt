/*
 * Forwards item-list responses to SolviraSearchResultFragment. When the response succeeds with no
 * error and with data, the fragment handles the list and the result title shows its size;
 * otherwise the optional onError receives the whole response.
 */
package com.obnevio.eldaren.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListWithoutTagResponse

class ItemsObserver(private val onError: ((ResponseJson<GetCollectionItemListWithoutTagResponse>) -> Unit)?,  private val fragment: SolviraSearchResultFragment) : Observer<ResponseJson<GetCollectionItemListWithoutTagResponse>> {
    override fun onChanged(t: ResponseJson<GetCollectionItemListWithoutTagResponse>) {
        if (t.isSuccess() && t.error == null) {
            if (t.data != null) {
                fragment.handleItemListWithoutTagResponse(t.data!!)
                // The number shown is items.size, so it counts only the items in this response.
                fragment.requireView().findViewById<TextView>(R.id.tv_collect_title).text = fragment.getString(R.string.eldaren_search_result_title, t.data!!.items.size)
            }
            else {
                onError?.invoke(t)
            }
        }
        else {
            onError?.invoke(t)
        }
    }
}
