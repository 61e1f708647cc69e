package com.obnevio.eldaren.activity

import kotlinx.coroutines.flow.collect

/**
 * Suspends until the history flow completes; each emission is submitted to the history adapter.
 */
suspend fun collectOrderHistory(activity: OrderHistoryActivity) {
    activity.getOrderViewModel().orderHistoryFlow().collect {
        activity.getHistoryAdapter().submitData(it)
    }
}
