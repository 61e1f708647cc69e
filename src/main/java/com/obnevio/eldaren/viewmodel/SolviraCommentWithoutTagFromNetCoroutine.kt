/*
 * Loads comments without tags through cursor paging and publishes the result to loadMoreStateLive
 * and the total to itemCountLive. The pageBreak token from the previous response is stored as the
 * state's keyword, so the next call can continue from where the last one stopped. A refresh or a
 * missing token starts again from the first page. The progress bar appears only on the first load.
 */
package com.obnevio.eldaren.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.obnevio.eldaren.bean.Paging
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListWithoutTagResponse
import com.obnevio.eldaren.viewmodel.SolviraViewModel.PageState
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SolviraCommentWithoutTagFromNetCoroutine(
    private val viewModel: SolviraViewModel,
    private val isFirstLoadData: Boolean,
    private val activity: AppCompatActivity,
    private val refresh: Boolean,
    private val result: PageState,
    private val page: Paging
) {

    suspend fun run() {
        if (isFirstLoadData) {
            EldarenNetLoadingUtil.showProgressBar(activity)
        }
        val request = GetCollectionCommentListWithoutTagRequest()
        val oldKeyword = viewModel.loadMoreStateLive.value?.keyword
        // Example: if the last state holds keyword "k" and refresh is false, "k" is sent; with
        // refresh true or an empty keyword, null is sent.
        val newKeyword = if (oldKeyword.isNullOrEmpty() || refresh) {
            null
        } else {
            oldKeyword
        }
        request.page.pageBreak = newKeyword
        request.page.pageSize = 20

        val response = withContext(Dispatchers.IO) {
            viewModel.repository.getCollectionCommentListWithoutTag(request)
        }
        // If the request fails or returns no data, this empty state is posted, and its total is
        // passed to itemCountLive.
        var pageState = PageState()
        if (response.isSuccess()) {
            val data: GetCollectionCommentListWithoutTagResponse? = response.data
            if (data != null) {
                result.comments = data.comments
                result.paging.total = data.total
                result.paging.pageSize = data.page.pageSize
                // The page number comes from the caller's Paging, not from the response.
                result.paging.pageNumber = page.pageNumber
                result.hasMore = true
                // Stores the response's pageBreak token so the next call reads it back through
                // loadMoreStateLive.
                result.keyword = data.page.pageBreak
                pageState = result
            }
        }
        viewModel.loadMoreStateLive.postValue(pageState)
        viewModel.itemCountLive.postValue(pageState.paging?.total)

        if (isFirstLoadData) {
            EldarenNetLoadingUtil.dismissProgressBar(activity)
        }
    }
}
