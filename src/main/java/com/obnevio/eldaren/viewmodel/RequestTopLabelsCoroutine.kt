/*
 * Fetches the pinned-tag list off the main thread and publishes its tag trees on success.
 */
package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.bean.TopTagResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取置顶标签列表
 */
internal suspend fun SolviraTagViewModel.requestTopLabels() {
    val json = withContext(Dispatchers.IO) { RequestTopLabelsCoroutine().fetchTopLabels() }
    // On failure, nothing is published or posted.
    if (json.isSuccess()) {
        publishTagTrees(json.data as TopTagResponse?)
    }
}
