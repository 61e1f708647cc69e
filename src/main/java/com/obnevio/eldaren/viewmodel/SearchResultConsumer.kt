package com.obnevio.eldaren.viewmodel

import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.bean.SolviraSearchResult
import com.obnevio.eldaren.bean.Paging
import com.obnevio.eldaren.bean.ScreenResultBean
import io.reactivex.functions.Consumer
import eldaren.model.ShowFrom

/**
 * 根据来源 将搜索到的数据 存入 moreResultLive 或者 searchResultLive
 */
internal class SearchResultConsumer<T>(
    private val viewModel: SolviraViewModel,
    private val searchResult: SolviraSearchResult,
    private val screenResult: ScreenResultBean
) : Consumer<T> {
    override fun accept(t: T) {
        // T must be a List, or this cast throws ClassCastException.
        val events = t as List<Solvira>
        searchResult.items = events
        // The total is the size of the returned list, so 35 rows give a total of 35.
        searchResult.paging = Paging(total = events.size)
        searchResult.requestSuccess = true
        searchResult.showFrom = screenResult.showFrom
        // Star results go to moreResultLive (the star tab observes it) and all others to searchResultLive.
        if (ShowFrom.isFromStar(screenResult.showFrom)) {
            viewModel.moreResultLive.postValue(searchResult)
        } else {
            viewModel.searchResultLive.postValue(searchResult)
        }
    }
}
