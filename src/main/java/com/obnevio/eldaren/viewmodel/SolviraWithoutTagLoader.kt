/*
 * Loads one page of collections that have no tags and publishes the page to the view model. The
 * request takes its page break from the last posted result and its sort field and order from
 * screenResult. The repository call runs on the IO dispatcher. The result, or an empty response on
 * failure, is posted to itemListLive and its total to itemCountLive. The progress bar is shown and
 * dismissed only on the first load.
 */
package com.obnevio.eldaren.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.obnevio.eldaren.bean.Paging
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListWithoutTagResponse
import com.obnevio.eldaren.repository.network.body.Sorting
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import solvira.SortOrder
import solvira.SortType as SortField
import eldaren.model.SortOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取没有标签的收藏
 */

class SolviraWithoutTagLoader(
    private val viewModel: SolviraViewModel,
    private val isFirstLoadData: Boolean,
    private val activity: AppCompatActivity,
    private val page: Paging,
    private val screenResult: ScreenResultBean,
) {
    suspend fun load() {
        if (isFirstLoadData) EldarenNetLoadingUtil.showProgressBar(activity)

        val requestBody = GetCollectionItemListWithoutTagRequest().apply {
            val pageBreak = viewModel.itemListLive.value?.page?.pageBreak
            // The page break is sent as null on the first page or when there is none from before,
            // so the server starts from the beginning.
            this.page.pageBreak = if (pageBreak.isNullOrEmpty() || this@SolviraWithoutTagLoader.page.isFirstPage) {
                null
            } else {
                pageBreak
            }
            this.page.pageSize = 20
            // For title sorting the direction is flipped: DESC becomes ASC and any other order
            // becomes DESC.
            val sort = if (screenResult.sort == SortOption.SORT_TITLE) {
                if (screenResult.orderBy == SortOrder.DESC) SortOrder.ASC else SortOrder.DESC
            } else {
                screenResult.orderBy
            }
            // SORT_TIME maps to CREATE_TYPE, and every other option maps to LETTER.
            this.sorts = listOf(Sorting(if (screenResult.sort == SortOption.SORT_TIME) SortField.CREATE_TYPE else SortField.LETTER, sort))
        }
        val response = withContext(Dispatchers.IO) {
            viewModel.repository.getCollectionItemListWithoutTag(requestBody)
        }

        // A failed call or null data yields an empty response, so observers still receive a value.
        // showFrom is copied only onto successful data.
        val body = if (response.isSuccess()) {
            response.data?.apply {
                this.showFrom = screenResult.showFrom
            }
                ?: GetCollectionItemListWithoutTagResponse()
        } else {
            GetCollectionItemListWithoutTagResponse()
        }
        viewModel.itemListLive.postValue(body)
        viewModel.itemCountLive.postValue(body.total)

        if (isFirstLoadData) EldarenNetLoadingUtil.dismissProgressBar(activity)
    }
}
