/*
 * Writes the received comments and their count into the page state in place, sets hasMore to true
 * whatever the size, and posts the state to refreshStateLive through postValue, which works from
 * background threads.
 */
package com.obnevio.eldaren.viewmodel

import com.evernote.android.room.entity.SolviraComment
import com.obnevio.eldaren.bean.Paging
import io.reactivex.functions.Consumer

/**
 * 将查询到的评论列表发布为刷新状态
 */
class SolviraPagedConsumer<T>(
    private val viewModel: SolviraViewModel,
    private val state: SolviraViewModel.PageState
) : Consumer<T> {

    override fun accept(t: T) {
        t as List<SolviraComment>
        state.comments = t
        state.paging = Paging(total = t.size)
        state.hasMore = true
        viewModel.refreshStateLive.postValue(state)
    }
}
