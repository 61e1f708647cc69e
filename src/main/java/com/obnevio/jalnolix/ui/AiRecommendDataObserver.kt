package com.obnevio.jalnolix.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import logging.Logger2

internal class AiRecommendDataObserver<T>(private val fragment: AiRecommendNoteFragment) :
    Observer<Any?> {
    override fun onChanged(recommendDataMap: Any?) {
        // Throws if the value is null or not a HashMap.
        recommendDataMap as HashMap<*, *>
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "AiRecommendNoteFragment-get recommend data successful!")
        }
        // An empty map shows the empty view. The list keeps whatever visibility it had.
        if (recommendDataMap.isEmpty()) {
            fragment.llEmpyt.visibility = View.VISIBLE
        } else {
            fragment.recommendList.visibility = View.VISIBLE
            fragment.recommendList.layoutManager = LinearLayoutManager(fragment.context)
            fragment.recommendList.adapter = fragment.AiRecommendNoteAdapter(
                    fragment.mActivity, recommendDataMap,
                    fragment.account
            )
        }
    }
}
