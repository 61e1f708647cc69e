/*
 * Suspending collector that passes each PagingData from the selection view model's paging flow to
 * the activity's adapter, logging each load when the logger allows.
 */
package com.obnevio.eldaren.mine.activity

import kotlinx.coroutines.flow.collect
import logging.Logger2

suspend fun collectPagingData(activity: SelectMyCollectionActivity) {
    SelectMyCollectionActivity.getViewModel(activity).pagingFlow.collect { pagingData ->
        val logger = Logger2.instance
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "addCollection: initView data loaded")
        }
        // collect suspends for as long as the flow keeps emitting; with a null adapter the page is
        // dropped, not kept.
        SelectMyCollectionActivity.getAdapter(activity)?.submitData(pagingData)
    }
}
