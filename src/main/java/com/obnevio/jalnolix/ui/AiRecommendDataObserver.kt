/*
 * Receives the AI recommendation map from LiveData and fills the fragment. An empty map reveals
 * the empty layout; any other map shows the recycler view with a linear layout and a new adapter
 * built from the map, the activity and the account.
 */
package com.obnevio.jalnolix.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import logging.Logger2

internal class AiRecommendDataObserver<T>(private val fragment: AiRecommendNoteFragment) :
    Observer<Any?> {
    override fun onChanged(recommendDataMap: Any?) {
        // The value must be a HashMap keyed by GraphCommandNode; null or any other type throws
        // here.
        @Suppress("UNCHECKED_CAST")
        recommendDataMap as HashMap<GraphCommandNode, Boolean>
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "AiRecommendNoteFragment-get recommend data successful!")
        }
        if (recommendDataMap.isEmpty()) {
            fragment.emptyLayout.visibility = View.VISIBLE
        } else {
            fragment.rvAiRecNote.visibility = View.VISIBLE
            fragment.rvAiRecNote.layoutManager = LinearLayoutManager(fragment.context)
            fragment.rvAiRecNote.adapter = fragment.AiRecommendNoteAdapter(
                    fragment.mActivity, recommendDataMap,
                    fragment.account
            )
        }
    }
}
