/*
 * Supplies a paged note feed for one channel. The Pager creates ChannelDataSource instances that
 * load pages from ChannelRepository, keep the server's cursor in pageBreak and report the refresh
 * and empty states through refreshState. The cursor lives in the view model rather than in the
 * source, so refresh must reset it before the next first page is loaded.
 */
package com.obnevio.discoveryinxiang.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.model.NotePagination
import com.obnevio.discoveryinxiang.model.SingleChannelRequest
import com.obnevio.discoveryinxiang.repository.ChannelRepository
import paging.NoMoreDataException

class ChannelViewModel : ViewModel() {
    var timestamp = 0L
    var channelId = 0
    var pageIndex = 0
    val refreshState = MutableLiveData<RefreshType>()
    /**
     * The sentinel marks a first-page request. After each load the field holds the server's next
     * cursor, and an empty cursor means there are no more pages.
     */
    private var pageBreak = "page_break" //请求第一页为第一次默认此值
    /**
     * cachedIn ties the paged data to viewModelScope so it can be shared across collectors.
     */
    val pagingFlow = Pager(
        PagingConfig(pageSize = 10, prefetchDistance = 1, initialLoadSize = 10)
    )
    { ChannelDataSource() }.flow.cachedIn(viewModelScope)
    /**
     * Resets only the cursor and posts REFRESH; it does not touch the Pager itself.
     */
    fun refresh(){
        pageBreak = "page_break"
        refreshState.postValue(RefreshType.REFRESH)
    }
     /**
      * This is an inner class so that each load can read channelId and read and write the shared
      * pageBreak.
      */
     inner class ChannelDataSource: PagingSource<Int,NoteFeedsItem>() {

        /**
         * With no refresh key, every refresh starts again from key 1.
         */
        override fun getRefreshKey(state: PagingState<Int, NoteFeedsItem>): Int? = null

        override suspend fun load(params: LoadParams<Int>):LoadResult<Int,NoteFeedsItem> {
            try {
                // The key only counts pages to build the prev and next keys; the server pages by
                // cursor. For example, key 2 gives prev 1 and next 3 when items come back.
                val nextPageIndex = params.key ?: 1
                 val prevKey = if (nextPageIndex > 1) nextPageIndex - 1 else null
                 // An empty cursor ends paging with NoMoreDataException.
                 if (TextUtils.isEmpty(pageBreak)){
                     return  LoadResult.Error(NoMoreDataException())
                 }
                 // 第一页请求时pageBreak传空字符串
                 val loadValue = if(pageBreak == "page_break") {"" }else{ pageBreak }
                 val pagination = NotePagination()
                 pagination.pageSize = 10
                 pagination.pageBreak = loadValue
                 val singleChannelRequest = SingleChannelRequest(channelId, pagination)
                 val nextData = ChannelRepository.getCategoryById( singleChannelRequest)
                 if (nextData != null) {
                    pageBreak = nextData.pagination.pageBreak
                     val keepList = nextData.blogNote
                    val nextKey = if (keepList.isNotEmpty()) {
                         nextPageIndex + 1
                     } else {
                         null
                     }
                    //首页接口返回无数据就是空数据
                    if (nextPageIndex == 1 && keepList.isEmpty()){
                        refreshState.postValue(RefreshType.EMPTY)
                    }
                    return LoadResult.Page(keepList, prevKey, nextKey)
                 }
                // A null response from the repository becomes an error page.
                return LoadResult.Error(java.lang.Exception("unKnow error"))
            } catch (e: Exception){
                return  LoadResult.Error(e)
            }
        }

    }

}
