/*
 * Loads the tag data for an EditTagDialog and fills its added, recent and smart tag views.
 * LoadTagsTask wraps the private fetchData extension as a suspend lambda so it can be launched
 * with a CoroutineScope. The network call is chosen by whether the dialog's solvira is a new
 * collection, and the progress bar is dismissed at the end.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import com.obnevio.eldaren.http.ApiScopeHolder
import com.obnevio.eldaren.repository.network.body.GetNewlyAddedTagsResponse
import com.obnevio.eldaren.repository.network.body.SolviraGetTagsResponse
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import kotlinx.coroutines.CoroutineScope

/**
 * 获取标签数据
 */
private suspend fun EditTagDialog.fetchData() {
    // The null check short-circuits before solvira!! is read. A new collection shows the dialog's
    // own addedTags and hides smart tags; only recent tags come from the server.
    if (solvira == null || solvira!!.isNewCollection) {//新的收藏，只显示最近添加
        val scope = ApiScopeHolder.getScope()
        val response = netRepository.getNewlyAddedTags()
        val body: GetNewlyAddedTagsResponse? = response.data
        showAddedTags(addedTags)
        updateRecentTagsView(body?.newlyAddedTags)
        hideSmartTags()
    } else {
        val scope = ApiScopeHolder.getScope()
        // For an existing collection, every tag group comes from one response keyed by its guid,
        // so the views may receive null lists when the body is null.
        val response = netRepository.getCollectionTags(solvira!!.guid)
        val body: SolviraGetTagsResponse? = response.data
        showAddedTags(body?.selectedTags)
        updateRecentTagsView(body?.newlyAddedTags)
        updateSmartTagsView(body?.smartTags)
    }
    // Runs after whichever branch was taken, and only once the awaited request has returned.
    EldarenNetLoadingUtil.dismissProgressBar(activity)
}

/**
 * Loads the dialog's tags; run on the activity's lifecycleScope once the dialog is created.
 */
internal class LoadTagsTask(private val dialog: EditTagDialog) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used; all the work happens inside the dialog's fetchData.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        dialog.fetchData()
    }
}
