/*
 * Suspends, passing each paging snapshot from the view model to the history adapter.
 */
package com.obnevio.eldaren.activity

import kotlinx.coroutines.flow.collect

suspend fun collectOrderHistory(activity: OrderHistoryActivity) {
    activity.orderViewModel.pagingData.collect {
        activity.historyAdapter.submitData(it)
    }
}
