package com.obnevio.eldaren.activity

import kotlinx.coroutines.CoroutineScope

/**
 * Collects like results until the source ends, passing each pair's first and second to
 * onLikeResult in order.
 */
class InitObserverCollector(private val activity: BasePublishSolviraDetailActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val likeList = BasePublishSolviraDetailActivity.getViewModelOf(activity).likeResultChannel()
        for (likeResult in likeList) {
            BasePublishSolviraDetailActivity.onLikeResult(activity, likeResult.first, likeResult.second)
        }
    }

}
