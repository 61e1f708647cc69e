/*
 * Loads one page of data from the network and publishes it to LiveData on the view model, choosing
 * the request by selectedCountLive. A value of 0 requests a sorted collection item list and posts
 * to pageStateLive; a value of 1 requests a comment list filtered by tag and posts to
 * refreshStateLive. On success the caller's PageState is filled and posted; on failure or missing
 * data a fresh empty PageState is posted instead. The progress bar is shown and dismissed only on
 * the first load, and the repository call runs on the IO dispatcher.
 */
package com.obnevio.eldaren.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.obnevio.eldaren.bean.SolviraCommentResponse
import com.obnevio.eldaren.bean.SolviraSearchResult
import com.obnevio.eldaren.bean.Paging
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListRequest
import com.obnevio.eldaren.repository.network.body.Sorting
import com.obnevio.eldaren.viewmodel.SolviraViewModel.PageState
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import solvira.CollectionFilter
import solvira.SolviraType
import solvira.SortOrder
import solvira.SortType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import eldaren.model.SortOption

internal class SolviraCommentFromNetCoroutine(
    private val viewModel: SolviraViewModel,
    private val isFirstLoadData: Boolean,
    private val activity: AppCompatActivity,
    private val screenResult: ScreenResultBean,
    private val page: Paging,
    private val result: PageState,
    private val tagId: Long?
) {

    /**
     * If selectedCountLive is null or any value other than 0 or 1, no request is made and nothing
     * is posted, though the progress bar is still shown and dismissed on a first load.
     */
    suspend fun run() {
        if (isFirstLoadData) {
            EldarenNetLoadingUtil.showProgressBar(activity)
        }
        // 0 时按条件获取收藏条目列表, 1 时获取评论列表
        if (viewModel.selectedCountLive.value == 0) {
            val sort = screenResult.sort
            // Title sorting inverts the screen's order: DESC becomes ASC, and any other value,
            // including ASC, becomes DESC. Other sort options pass orderBy through unchanged.
            val orderBy = if (sort == SortOption.SORT_TITLE) {
                if (screenResult.orderBy == SortOrder.DESC) SortOrder.ASC else SortOrder.DESC
            } else {
                screenResult.orderBy
            }
            // Time sorting maps to CREATE_TYPE, and every other option, title included, maps to
            // LETTER.
            val request = GetCollectionItemListRequest(
                SolviraType.COMMENT_TYPE,
                arrayListOf(),
                arrayListOf(Sorting(if (sort == SortOption.SORT_TIME) SortType.CREATE_TYPE else SortType.LETTER, orderBy)),
                autoSearch = CollectionFilter.NONE,
                keyword = "",
                tagIds = arrayListOf(),
                page = page
            )
            val response = withContext(Dispatchers.IO) {
                viewModel.repository.getSolviraList(request)
            }
            if (response.isSuccess()) {
                val data = response.data as SolviraSearchResult?
                if (data != null) {
                    result.kollections = data.items
                    result.paging = data.paging
                    // hasMore is set to true whenever data arrives, whatever the number of items
                    // or the paging totals.
                    result.hasMore = true
                    viewModel.pageStateLive.postValue(result)
                } else {
                    viewModel.pageStateLive.postValue(PageState())
                }
            } else {
                viewModel.pageStateLive.postValue(PageState())
            }
        } else if (viewModel.selectedCountLive.value == 1) {
            // With no tagId, the request's tagIds stays null rather than an empty list; otherwise
            // it holds exactly that one id.
            val tagIds = if (tagId == null) {
                null
            } else {
                ArrayList<Long>().apply {
                    add(tagId)
                }
            }
            val request = GetCollectionCommentListRequest(
                order = screenResult.orderBy,
                tagIds = tagIds
            )
            val response = withContext(Dispatchers.IO) {
                viewModel.repository.getSolviraCommentList(request)
            }
            if (response.isSuccess()) {
                val data: SolviraCommentResponse? = response.data
                if (data != null) {
                    result.comments = data.comments
                    result.paging = data.paging
                    result.hasMore = true
                    viewModel.refreshStateLive.postValue(result)
                } else {
                    viewModel.refreshStateLive.postValue(PageState())
                }
            } else {
                viewModel.refreshStateLive.postValue(PageState())
            }
        }

        if (isFirstLoadData) {
            EldarenNetLoadingUtil.dismissProgressBar(activity)
        }
    }
}
