/*
 * Loads paged items of a collection room and turns each into a feed item for display.
 * requestContentList collects a flow of cached and network responses from SolviraRoomRepository,
 * builds feed items through createFeedItem and posts them to contentLiveData, or posts failures to
 * statusLiveData. The pagination field carries the paging cursor from one call to the next, and
 * hasNextPage reads it. applySkinType fills the skinInfo that createFeedItem hands to each new
 * item, so it should run before items are built.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import reporting.ErrorReporter
import app.util.AppUtils
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.adapter.feeds.BaseFeedsItem
import com.obnevio.eldaren.adapter.feeds.ImageAndContentFeedsItem
import com.obnevio.eldaren.adapter.feeds.SolviraContentFeedsItem
import com.obnevio.eldaren.adapter.feeds.SolviraDescFeedsItem
import com.obnevio.eldaren.adapter.feeds.VideoFeedsItem
import com.obnevio.eldaren.bean.SolviraPublishItem
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.ResponseStatus
import com.obnevio.eldaren.bean.SkinInfo
import com.obnevio.eldaren.bean.SkinType
import com.obnevio.eldaren.repository.SolviraRoomRepository
import com.obnevio.eldaren.repository.network.body.ListCollectionResponse
import com.obnevio.eldaren.repository.network.body.Pagination
import logging.Logger2
import eldaren.model.SkinCatalog
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class SolviraContentListViewModel : ViewModel() {

    companion object {

        /**
         * Picks the feed item class from the type of publishItem.item; CHAR_RECORD and WEB_PAGE
         * share one layout, and any other or null type is logged and gives null, which mapNotNull
         * in requestContentList drops.
         */
        private fun createFeedItem(
            model: SolviraContentListViewModel,
            publishItem: SolviraPublishItem
        ): BaseFeedsItem<*>? {
            val adapter = when (publishItem.item?.type) {
                KollectionType.CHAR_RECORD,
                KollectionType.WEB_PAGE -> ImageAndContentFeedsItem()
                KollectionType.SHORTHAND -> SolviraContentFeedsItem()
                KollectionType.IMAGE -> SolviraDescFeedsItem()
                KollectionType.VIDEO -> VideoFeedsItem()
                else -> {
                    AppUtils.logDebug("未知内容，收藏馆详情支持速记、网页内容、图片、网络视频等内容")
                    null
                }
            }
            adapter ?: return null
            // Each new item takes the view model's skinInfo as it stands when the item is built.
            adapter.skinInfo = model.skinInfo
            adapter.data = publishItem.item
            return adapter
        }
    }

    /**
     * Null means the next request starts from the first page; each successful response replaces it
     * with its paging.
     */
    private var pagination: Pagination? = null

    private val repository by lazy(LazyThreadSafetyMode.NONE) {
        SolviraRoomRepository()
    }

    val contentLiveData: MutableLiveData<Triple<Boolean, Boolean, List<BaseFeedsItem<*>>?>> by lazy(LazyThreadSafetyMode.NONE) {
        MutableLiveData<Triple<Boolean, Boolean, List<BaseFeedsItem<*>>?>>()
    }

    val statusLiveData: MutableLiveData<Pair<Boolean, ResponseStatus>> by lazy(LazyThreadSafetyMode.NONE) {
        MutableLiveData<Pair<Boolean, ResponseStatus>>()
    }

    private val skinInfo by lazy {
        SkinInfo()
    }

    /**
     * False before any successful load, and whenever the last paging has a null or empty
     * pageBreak.
     */
    fun hasNextPage() = !pagination?.pageBreak.isNullOrEmpty()

    fun requestContentList(solviraRoomGuid: String, type: Int, isRefresh: Boolean) {

        viewModelScope.launch {
            // The reset must come before isFirstPage is computed, so a refresh always reports a
            // first page.
            if (isRefresh) {
                pagination = null
            }

            // Computed once per request, so the cached and the network emission of the same call
            // both carry the same flag.
            val isFirstPage = pagination == null

            // The pagination passed here is the value at launch; a cached emission updating the
            // field does not change this request.
            repository.listCollectionItems(solviraRoomGuid, pagination, type)
                .collect { response ->
                    val error = response.error
                    // A failed emission posts status -1 with the error message, or an empty
                    // message if it has none.
                    if (error != null) {
                        val builder = if (response.isCache) {
                            StringBuilder("获取缓存数据失败 reason = ")
                        } else {
                            StringBuilder("获取网络数据失败 reason = ")
                        }
                        ErrorReporter.report(builder, error.message)
                        statusLiveData.postValue(
                            Pair(
                                response.isCache,
                                ResponseStatus(-1, error.message ?: "")
                            )
                        )
                        return@collect
                    }

                    val logger = Logger2.instance
                    if (logger.isLoggable(3, null)) {
                        logger.log(
                            3, null, null,
                            "app_router" + "isCache = ${response.isCache} isRefresh = $isRefresh"
                        )
                    }

                    /// 只需要网络数据，不需要本地缓存
                    if (response.isCache && isRefresh) {
                        // A refresh thus leaves both LiveData untouched until the network response
                        // arrives.
                        return@collect
                    }

                    val responseJson: ResponseJson<ListCollectionResponse>? =
                        response.responseBody
                    if (responseJson != null && responseJson.isSuccess()) {
                        val feedsItems =
                            responseJson.data?.items?.mapNotNull {
                                createFeedItem(this@SolviraContentListViewModel, it)
                            }

                        // A successful cached response also moves the cursor on a non-refresh
                        // load; a response without paging ends paging.
                        pagination = responseJson.data?.paging
                        // Posts first-page flag, cache flag and items; items is null when data or
                        // its item list is missing.
                        contentLiveData.postValue(Triple(isFirstPage, response.isCache, feedsItems))
                    } else {
                        AppUtils.logDebug("获取数据失败 code = ${responseJson?.status}")
                        // A missing body falls back to status -1 with an empty message.
                        val status = responseJson?.status ?: ResponseStatus(-1, "")
                        statusLiveData.postValue(Pair(response.isCache, status))
                    }
                }
        }
    }

    fun applySkinType(skinType: SkinType?) {
        // A null skinType falls back to DEFAULT_SKIN, both for the lookup and for the stored type.
        val skin = SkinCatalog.findSkinInfo(skinType ?: SkinType.DEFAULT_SKIN)
        skinInfo.apply {
            this.skinType = skinType ?: SkinType.DEFAULT_SKIN
            backgroundColor = skin.backgroundColor
            fontColor = skin.fontColor
            selectFontColor = skin.selectFontColor
            cardBackgroundColor = skin.cardBackgroundColor
            cardFontColor = skin.cardFontColor
            cardTitleColor = skin.cardTitleColor
            cardDesColor = skin.cardDesColor
            textLineColor = skin.textLineColor
        }
    }
}
