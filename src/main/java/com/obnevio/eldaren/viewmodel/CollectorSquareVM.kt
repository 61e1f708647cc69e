/*
 * Backs the collector square screens: each public method starts a coroutine in viewModelScope,
 * calls CollectorSquareRepository, and publishes results through LiveData fields that the UI
 * observes. loadState is shared by every loader and moves from LOADING to SUCCESS or FAILED, so
 * whichever load posts last decides its value. getSquareFindData builds pages of about 20 items by
 * interleaving a content list with a collection list. It uses the nextRequestSurplus field to
 * carry layout state from one page to the next, and resets that field only when both page breaks
 * are null, so pages are expected in order. The shop and follow loaders collect a repository flow
 * into collectionsResult or subscribedResult, and subscription changes report back through a
 * callback.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.util.ToastUtils
import solvira.TagKind
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.CollectionPublishItem
import com.obnevio.eldaren.bean.GetSubscribedCollectionItemListResponse
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.bean.ListCollectionsResponse
import com.obnevio.eldaren.bean.Pagination
import com.obnevio.eldaren.bean.SquareFindReassembleConfig
import com.obnevio.eldaren.bean.SysCategoryTags
import eldaren.model.LoadState2
import com.obnevio.eldaren.repository.CollectorSquareRepository
import com.obnevio.eldaren.repository.network.body.DealSubscribeCollectionRequest
import com.obnevio.eldaren.repository.network.body.GetRecommendCollectionPublicListRequest
import com.obnevio.eldaren.repository.network.body.GetSubscribedCollectionItemListRequest
import com.obnevio.eldaren.repository.network.body.ListSquareCollectionItemsRequest
import com.obnevio.eldaren.util.SquareLayoutMode
import app.util.AppUtils.logDebug as debugLog
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class CollectorSquareVM : ViewModel() {

    /**
     * Shared by all loaders. The flow loaders and dealSubscribeCollection use postValue, while
     * getSquareFindData posts LOADING but sets SUCCESS directly with setValue.
     */
    val loadState = MutableLiveData<LoadState2>()

    /**
     * Receives the server status code when a subscribe or unsubscribe call fails; the value is
     * null when the response carries no status.
     */
    val errorCode = MutableLiveData<Int>()

    /**
     * Filled only by getSquareShopData, with the data of each successful emission that is not
     * dropped.
     */
    val collectionsResult = MutableLiveData<ListCollectionsResponse>()
    /**
     * Created on first use and then reused by every request of this view model.
     */
    internal val repository by lazy { CollectorSquareRepository() }

    /**
     * Gets a new SquareState on every completed getSquareFindData call, even when the page is
     * empty.
     */
    val squareState = MutableLiveData<SquareState>()

    /**
     * One page of the find feed, with the merged items and the next break of the content list
     * (pageBreak) and of the collection list (shopPageBreak). A break left at its empty default
     * comes back as an empty argument, and getSquareFindData then stops requesting that list.
     */
    class SquareState {
        var items: List<CollectionPublishItem> = ArrayList()
        var pageBreak = ""
        var shopPageBreak = ""
    }

    /**
     * Filled only by getSquareFollowData.
     */
    val subscribedResult = MutableLiveData<GetSubscribedCollectionItemListResponse>()

    val itemTagsLiveData = MutableLiveData<List<SysCategoryTags>>()
    val collectionTagsLiveData = MutableLiveData<List<SysCategoryTags>>()
    /**
     * Runs loadCategoryTags in viewModelScope without waiting for it, so the work is cancelled
     * when the view model is cleared.
     */
    fun fetchCategoryTags(categoryType: TagKind, isRefresh: Boolean = false) {
        viewModelScope.launch {
            loadCategoryTags(
                categoryType,
                isRefresh
            )
        }
    }

    /**
     * Subscribes to or unsubscribes from a collection shop. The callback receives doSubscribe and
     * runs only on success, before SUCCESS is posted. On failure it is never called, and the
     * outcome shows up only through loadState and errorCode.
     */
    fun dealSubscribeCollection(collectionShopId: String, doSubscribe: Boolean, callback: (Boolean) -> Unit) {
        viewModelScope.launch {

            loadState.postValue(LoadState2.LOADING)
            val json =
                repository.dealSubscribeCollection(DealSubscribeCollectionRequest(collectionShopId, doSubscribe))
            if (!json.isSuccess()) {
                // When isNotExit() is true the user also gets a long toast, then the same failure
                // handling runs.
                if (json.isNotExit()) {
                    ToastUtils.showLong(R.string.eldaren_room_had_deteled)
                }
                loadState.postValue(LoadState2.FAILED)
                // Any exception from posting the code is swallowed, so the failure path still logs
                // and returns.
                try {
                    errorCode.postValue(json.status?.code)
                } catch (e: Exception) {
                }

                debugLog("CollectorSquareVM_ dealSubscribeCollection eror")
                return@launch
            }

            // Runs inside the viewModelScope coroutine, so on its main dispatcher.
            callback.invoke(doSubscribe)
            loadState.postValue(LoadState2.SUCCESS)
        }
    }

    /**
     * Loads the find feed. Without a category and while both lists have more pages,
     * contents and collections are requested together and mixed into one list.
     */
    fun getSquareFindData(
        categoryTagGuids: String, pageBreakContent: String?,
        pageBreakShop: String?, isRefresh: Boolean
    ) {
        // Both breaks null means a first page. The carried surplus is reset here, synchronously
        // before the coroutine starts, so the layout below restarts with the CONTENT_SQUARE case.
        val isFirstPage: Boolean = pageBreakContent == null && pageBreakShop == null
        if (isFirstPage) {
            nextRequestSurplus = 0
        }
        viewModelScope.launch {
            loadState.postValue(LoadState2.LOADING)
            val squareState = SquareState()
            // Single-list paths, taken when either break is empty or a category filter is set.
            // Null is not empty, so a null content break with an empty shop break also lands here.
            if (pageBreakContent == "" || pageBreakShop == "" || categoryTagGuids.isNotBlank()) {
                // Contents only: the content break is null or nonempty while the shop break is
                // empty, or any category is given. A category always fetches contents, even when
                // the shop break is set.
                if ((pageBreakContent != "" && pageBreakShop == "") || categoryTagGuids.isNotBlank()) {
                    val response = repository.getListCollectionItems(
                        ListSquareCollectionItemsRequest(
                            categoryTagGuids,
                            page = Pagination(pageBreak = pageBreakContent ?: "")
                        ), pageBreakContent == null, isRefresh
                    )
                    // A null response still publishes an empty SquareState with SUCCESS, so the UI
                    // gets an empty page rather than a failure.
                    if (response != null) {
                        response.items?.let {
                            for (item in it) {
                                // The mixed path below flags its content items the same way.
                                item.isSolvira = true
                            }
                        }
                        squareState.items = response.items ?: listOf()
                        squareState.pageBreak = response.page?.pageBreak ?: ""
                    }
                    // shopPageBreak stays empty, so passing these breaks back keeps the next call
                    // in this contents-only branch until pageBreak also comes back empty.
                    this@CollectorSquareVM.squareState.value = squareState
                    loadState.value = LoadState2.SUCCESS
                    debugLog("CollectorSquareVM_ getSquareFindData success")
                    return@launch
                }
                // Collections only: the content break is empty, the shop break is not, and no
                // category is set. Each collection is wrapped in CollectionPublishItem, and
                // pageBreak stays empty for the next call.
                if (pageBreakContent == "" && pageBreakShop != "" && categoryTagGuids.isBlank()) {
                    val response = repository.getRecommendItemPublicList(
                        GetRecommendCollectionPublicListRequest(
                            categoryTagGuids,
                            Pagination(pageBreak = pageBreakShop ?: "")
                        ), pageBreakShop == null, isRefresh
                    )
                    if (response != null) {
                        squareState.items = response.collections?.map { CollectionPublishItem(it) } ?: listOf()
                        squareState.shopPageBreak = response.page?.pageBreak ?: ""
                    }
                    this@CollectorSquareVM.squareState.value = squareState
                    loadState.value = LoadState2.SUCCESS
                    debugLog("CollectorSquareVM_ getSquareFindData success")
                    return@launch
                }
                // Reached only when both breaks are empty and no category is set. Neither list has
                // more pages, so an empty page is published with SUCCESS.
                this@CollectorSquareVM.squareState.value = squareState
                loadState.value = LoadState2.SUCCESS
                debugLog("CollectorSquareVM_ getSquareFindData success")
                return@launch
            }
            // Mixed path: neither break is empty and no category is set. The two lists are fetched
            // one after the other and interleaved according to the layout computed below.
            val contentList = ArrayList<CollectionPublishItem>()
            val eldarenList = ArrayList<SolviraRoomInfo>()
            // Number of contents between two collections. The modulo in the layout loops needs it
            // to be at least 1, and groupCount stays nonzero only while kkFirstNextNum + 1 fits
            // into the available slots.
            val kkFirstNextNum = repository.getSquareFindShowConfig(false)
            // Copy of the previous page's surplus, read before the field is overwritten below.
            // CONTENT_SQUARE_CONTENT later needs this old value, not the new one.
            val nextRequestSurplus = this@CollectorSquareVM.nextRequestSurplus
            // A page holds 20 items in groups of kkFirstNextNum contents followed by one collection
            val config = when {
                // First page, with kkFirstNextNum = 6: groupSize 7, groupCount 20 / 7 = 2, surplus
                // 20 % 14 = 6. That gives 6 * 2 + 6 = 18 contents and 2 collections, 20 items with
                // 6 contents after the last collection.
                isFirstPage -> {
                    val groupSize = kkFirstNextNum + 1
                    val groupCount = 20 / groupSize
                    val surplus = 20 % (groupSize * groupCount)
                    SquareFindReassembleConfig(
                        kkFirstNextNum * groupCount + surplus,
                        groupCount,
                        surplus,
                        SquareLayoutMode.CONTENT_SQUARE
                    )
                }
                // The previous page ended with a full group of contents, so this page opens with a
                // collection and 19 slots remain. With 6: groupCount 19 / 7 = 2 and surplus 19 %
                // 14 = 5, giving 17 contents and 2 + 1 = 3 collections.
                nextRequestSurplus == kkFirstNextNum -> {
                    val groupSize = kkFirstNextNum + 1
                    val groupCount = 19 / groupSize
                    val surplus = 19 % (groupSize * groupCount)
                    SquareFindReassembleConfig(
                        kkFirstNextNum * groupCount + surplus,
                        groupCount + 1,
                        surplus,
                        SquareLayoutMode.SQUARE_CONTENT
                    )
                }
                else -> {
                    // The previous page's unfinished group is completed first. With 6 and a
                    // surplus of 5: contentFirst 1, rest 20 - 1 - 1 = 18, groupCount 2, surplus 18
                    // % 14 = 4, giving 12 + 1 + 4 = 17 contents and 3 collections.
                    val contentFirst = kkFirstNextNum - nextRequestSurplus
                    val rest = 20 - contentFirst - 1
                    val groupSize = kkFirstNextNum + 1
                    val groupCount = rest / groupSize
                    val surplus = rest % (groupSize * groupCount)
                    SquareFindReassembleConfig(
                        kkFirstNextNum * groupCount + contentFirst + surplus,
                        groupCount + 1,
                        surplus,
                        SquareLayoutMode.CONTENT_SQUARE_CONTENT
                    )
                }
            }
            // Stored before the requests run, so it changes even if a response later comes back
            // null or short.
            this@CollectorSquareVM.nextRequestSurplus = config.nextRequestSurplus
            // The layout loops accept shorter lists: collection reads are bounds-checked and
            // contents are walked by their own indices.
            val contentResponse = repository.getListCollectionItems(
                ListSquareCollectionItemsRequest(
                    categoryTagGuids,
                    page = Pagination(config.needRequestContentNum, pageBreakContent ?: "")
                ), pageBreakContent == null, isRefresh
            )
            // On a null response pageBreak stays empty, so the next call treats the content list
            // as finished.
            if (contentResponse != null) {
                contentList.addAll(contentResponse.items)
                squareState.pageBreak = contentResponse.page?.pageBreak ?: ""
                debugLog("CollectorSquareVM_ getSquareFindData 内容 is ${contentList.size}")
            }
            val eldarenResponse = repository.getRecommendItemPublicList(
                GetRecommendCollectionPublicListRequest(
                    categoryTagGuids,
                    Pagination(config.needRequestSquareNum, pageBreakShop ?: "")
                ), pageBreakShop == null, isRefresh
            )
            // Likewise, a null response leaves shopPageBreak empty and ends collection paging.
            if (eldarenResponse != null) {
                eldarenList.addAll(eldarenResponse.collections)
                squareState.shopPageBreak = eldarenResponse.page?.pageBreak ?: ""
                debugLog("CollectorSquareVM_ getSquareFindData 馆 is ${eldarenList.size}")
            }
            // Only content items are flagged; collections are wrapped into new
            // CollectionPublishItem objects as they are inserted.
            for (itemNe in contentList) {
                itemNe.isSolvira = true
            }
            val returnList = ArrayList<CollectionPublishItem>()
            // Any mode not handled below leaves returnList empty.
            when (config.assembleType) {
                // Follows a page that ended with a full group: one collection first, then contents
                // with a collection before each nonzero multiple of kkFirstNextNum. With 6 and 17
                // contents, collections also go before indices 6 and 12, leaving 5 trailing
                // contents, the surplus computed above.
                SquareLayoutMode.SQUARE_CONTENT -> {
                    var contentIndex = 0
                    var eldarenIndex = 0
                    for (i in 0 until 1) {
                        if (eldarenIndex < eldarenList.size) {
                            returnList.add(
                                CollectionPublishItem(
                                    eldarenList[eldarenIndex]
                                )
                            )
                            eldarenIndex++
                        }
                    }
                    // With no contents, the collections not yet placed are appended on their own,
                    // so the page is not left empty.
                    if (contentList.isEmpty()) {
                        eldarenList.forEachIndexed { index, item ->
                            if (index >= eldarenIndex) {
                                returnList.add(CollectionPublishItem(item))
                            }
                        }
                    } else {
                        for (i in contentList.indices) {
                            if (i != 0 && i % kkFirstNextNum == 0) {
                                for (j in 0 until 1) {
                                    if (eldarenIndex < eldarenList.size) {
                                        returnList.add(
                                            CollectionPublishItem(eldarenList[eldarenIndex])
                                        )
                                    }
                                    eldarenIndex++
                                }
                            }
                            returnList.add(contentList[contentIndex])
                            contentIndex++
                        }
                    }
                }
                SquareLayoutMode.CONTENT_SQUARE -> {
                    var contentIndex = 0
                    var eldarenIndex = 0
                    // Same fallback: without contents, every collection is shown on its own.
                    if (contentList.isEmpty()) {
                        for (item in eldarenList) {
                            returnList.add(CollectionPublishItem(item))
                        }
                    } else {
                        for (i in contentList.indices) {
                            // A collection goes in front of every content whose index is a nonzero
                            // multiple of kkFirstNextNum, so with 16 contents and 4 the
                            // collections land before indices 4, 8 and 12 and none follow the last
                            // content. eldarenIndex advances even when no collection is left.
                            if (i != 0 && i % kkFirstNextNum == 0) {
                                for (j in 0 until 1) {
                                    if (eldarenIndex < eldarenList.size) {
                                        returnList.add(
                                            CollectionPublishItem(eldarenList[eldarenIndex])
                                        )
                                    }
                                    eldarenIndex++
                                }
                            }
                            returnList.add(contentList[contentIndex])
                            contentIndex++
                        }
                    }
                }
                // Leads with contentFirst contents to complete the previous page's last group,
                // using the old surplus captured above.
                SquareLayoutMode.CONTENT_SQUARE_CONTENT -> {
                    var contentIndex = 0
                    var eldarenIndex = 0
                    val contentFirst = kkFirstNextNum - nextRequestSurplus
                    for (i in 0 until contentFirst) {
                        if (contentIndex < contentList.size) {
                            returnList.add(contentList[contentIndex])
                            contentIndex++
                        }
                    }
                    // Then one collection closes that completed group.
                    for (i in 0 until 1) {
                        if (eldarenIndex < eldarenList.size) {
                            returnList.add(
                                CollectionPublishItem(eldarenList[eldarenIndex])
                            )
                            eldarenIndex++
                        }
                    }
                    // Multiples for the remaining contents count from 0 of this sub-list, so
                    // grouping restarts right after the closing collection. With 6 and 16
                    // remaining, collections go before sub-list indices 6 and 12 and 4 contents
                    // trail.
                    val contentSubList = contentList.subList(contentIndex, contentList.size)
                    // If the leading run used up every content, the collections not yet placed
                    // follow on their own.
                    if (contentSubList.isEmpty()) {
                        for (item in eldarenList.drop(eldarenIndex)) {
                            returnList.add(CollectionPublishItem(item))
                        }
                    } else {
                        for (i in contentSubList.indices) {
                            if (i != 0 && i % kkFirstNextNum == 0) {
                                for (j in 0 until 1) {
                                    if (eldarenIndex < eldarenList.size) {
                                        returnList.add(
                                            CollectionPublishItem(eldarenList[eldarenIndex])
                                        )
                                    }
                                    eldarenIndex++
                                }
                            }
                            returnList.add(contentSubList[i])
                        }
                    }
                }
                else -> {
                }
            }
            // Items, pageBreak and shopPageBreak are published together in one new SquareState.
            squareState.items = returnList
            this@CollectorSquareVM.squareState.value = squareState
            loadState.value = LoadState2.SUCCESS
            debugLog("CollectorSquareVM_ getSquareFindData success")
        }
    }

    private var nextRequestSurplus = 0 // contents placed after the last collection of the previous page

    /**
     * Loads one page of square collections from a repository flow. return@collect skips only the
     * current emission, so later emissions are still handled. isRefresh is not passed to the
     * repository and only filters emissions here.
     */
    fun getSquareShopData(categoryTagGuids: String, pageBreak: String?, isRefresh: Boolean) {
        viewModelScope.launch {
            debugLog("CollectorSquareVM_ getSquareShopData squareListResponse start")
            loadState.postValue(LoadState2.LOADING)
            val squareListResponse = repository.listSquareCollections(
                ListSquareCollectionItemsRequest(
                    categoryTagGuids,
                    page = Pagination(pageBreak = pageBreak ?: "")
                ), pageBreak == null
            )
            squareListResponse.collect { response ->
                debugLog("CollectorSquareVM_ getSquareShopData squareListResponse success")
                // A transport error marks the load FAILED, but a later emission can still post
                // SUCCESS.
                if (response.error != null) {
                    debugLog("CollectorSquareVM_ getSquareShopData squareListResponse error ${response.error}")
                    loadState.postValue(LoadState2.FAILED)
                    return@collect
                }
                // On refresh, emissions flagged isCache are dropped, so only non-cache data
                // reaches collectionsResult.
                if (response.isCache && isRefresh) {
                    return@collect
                }
                // A null responseBody is ignored without changing loadState.
                response.responseBody?.apply {
                    if (!isSuccess()) {
                        debugLog("CollectorSquareVM_ getSquareShopData squareListResponse error $error")
                        loadState.postValue(LoadState2.FAILED)
                        return@collect
                    }
                    // request succeed
                    data?.let {
                        collectionsResult.postValue(it)
                        loadState.postValue(LoadState2.SUCCESS)
                    } ?: kotlin.run {
                        debugLog("CollectorSquareVM_ getSquareShopData squareListResponse null")
                    }
                }
            }
        }
    }

    /**
     * Same flow handling as getSquareShopData, for subscribed collection items; page == null marks
     * the first page.
     */
    fun getSquareFollowData(page: String?, isRefresh: Boolean = false) {
        viewModelScope.launch {
            loadState.postValue(LoadState2.LOADING)
            val followListResponse = repository.getSubscribedCollectionItemList(
                GetSubscribedCollectionItemListRequest(
                    Pagination(pageBreak = page ?: "")
                ), page == null
            )
            followListResponse.collect { response ->
                if (response.error != null) {
                    debugLog("CollectorSquareVM_ getSquareFollowData followListResponse error ${response.error}")
                    loadState.postValue(LoadState2.FAILED)
                    return@collect
                }
                if (response.isCache && isRefresh) {
                    return@collect
                }

                response.responseBody?.apply {
                    if (!isSuccess()) {
                        debugLog("CollectorSquareVM_ getSquareFollowData followListResponse error $error")
                        loadState.postValue(LoadState2.FAILED)
                        return@collect
                    }
                    // request succeed
                    data?.let {
                        subscribedResult.postValue(it)
                        loadState.postValue(LoadState2.SUCCESS)
                    } ?: kotlin.run {
                        debugLog("CollectorSquareVM_ getSquareShopData followList null")
                        loadState.postValue(LoadState2.FAILED)
                    }
                }
            }
        }
    }
}
