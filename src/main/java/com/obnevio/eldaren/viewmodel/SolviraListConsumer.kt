/*
 * Writes the received list, and its size as the paging total, into the given page state in place,
 * then posts that state to pageStateLive, which postValue permits from any thread.
 */
package com.obnevio.eldaren.viewmodel

import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.bean.Paging
import io.reactivex.functions.Consumer

/**
 * 将查询到的收藏列表发布为当前页面状态
 */
class SolviraListConsumer<T>(
    private val viewModel: SolviraViewModel,
    private val state: SolviraViewModel.PageState
) : Consumer<T> {

    override fun accept(t: T) {
        t as List<Solvira>
        state.kollections = t
        state.paging = Paging(total = t.size)
        viewModel.pageStateLive.postValue(state)
    }
}
