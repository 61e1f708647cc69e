/*
 * Walks the view model's likeChannel in order and passes each result's first and second values to
 * the activity's onLikeResult, returning once the iteration ends.
 */
package com.obnevio.eldaren.activity

import kotlinx.coroutines.CoroutineScope

class InitObserverCollector(private val activity: BasePublishSolviraDetailActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val likeList = activity.viewModel.likeChannel
        for (likeResult in likeList) {
            activity.onLikeResult(likeResult.first, likeResult.second)
        }
    }

}
