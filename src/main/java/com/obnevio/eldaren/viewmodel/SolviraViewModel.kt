/*
 * Keeps the state of a list screen as LiveData and chooses how each page of items or comments is
 * loaded. Screens push filter, sort, count and result values in through setters and read them back
 * from the LiveData fields. loadPage and loadSolviraList funnel into loadKollections. That method
 * picks one of four loaders: comments or plain items, from a local Rx query when the network is
 * unreachable or from a coroutine in viewModelScope otherwise. requestItemCount runs its own
 * repository call on Dispatchers.IO and posts the total to itemCountLive.
 */
package com.obnevio.eldaren.viewmodel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.Evernote
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraComment
import com.evernote.ui.helper.ScreenUtils
import com.obnevio.eldaren.bean.SolviraSearchResult
import com.obnevio.eldaren.bean.Paging
import com.obnevio.eldaren.bean.RxSolviraResBean
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.repository.SolviraListRepository
import com.obnevio.eldaren.repository.network.body.CollectionItemCountWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.CollectionItemCountWithoutTagResponse
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListWithoutTagResponse
import com.obnevio.eldaren.util.SolviraCommentEvent
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.RxUtils
import solvira.SolviraType
import eldaren.model.CollectionAction
import eldaren.model.ShowFrom
import eldaren.model.SortOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the solvira list screen's filter, sort, selection and paging state, and loads pages
 * from local queries when offline or from network coroutines when online. Every setter uses
 * postValue, so it can be called from any thread. If several values are posted before the main
 * thread runs, observers see only the last one.
 */
class SolviraViewModel : SolviraBaseViewModel() {
    /**
     * Open base type, so page results can be passed around as StateBase and PageState is one such
     * state.
     */
    open class StateBase
    class PageState : StateBase() {
        var hasMore: Boolean = false
        var paging = Paging()
        var keyword: String? = null

        /**
         * Typed as a read-only List, so new results replace the whole list rather than being added
         * to this one.
         */
        var kollections: List<Solvira> = mutableListOf()

        var comments: List<SolviraComment> = mutableListOf()

    }

    /**
     * Built once, on first access, by Kotlin's default synchronized lazy, so the repository is
     * never created when no request is made.
     */
    internal val repository: SolviraListRepository by lazy { SolviraListRepository() }

    var filterType = SolviraType.ALL
        set(value) {
            // Posts only on a real change, so the starting ALL is never posted and filterTypeLive
            // stays valueless until the filter first changes.
            if (field != value) {
                field = value
                filterTypeLive.postValue(value)
            }
        }

    /**
     * Like the other MutableLiveData fields below, it is created without a value, so value reads
     * null until a post is delivered on the main thread.
     */
    val filterTypeLive = MutableLiveData<SolviraType>()

    val totalCountLive = MutableLiveData<Int>()
    val pageCountLive = MutableLiveData<Int>()

    val searchResultLive = MutableLiveData<SolviraSearchResult>()
    val moreResultLive = MutableLiveData<SolviraSearchResult>()

    val pageStateLive = MutableLiveData<PageState>()
    val refreshStateLive = MutableLiveData<PageState>()
    val itemListLive = MutableLiveData<GetCollectionItemListWithoutTagResponse>()
    val loadMoreStateLive = MutableLiveData<PageState>()
    val itemCountLive = MutableLiveData<Int>()

    val updateLive = MutableLiveData<SolviraUpdateBean>()
    val progressLive = MutableLiveData<SolviraCommentEvent>()
    val rxResultLive = MutableLiveData<RxSolviraResBean>()
    /**
     * loadKollections reads this value directly. A count posted just before a load may still be
     * pending, and the load then sees the older count.
     */
    val selectedCountLive = MutableLiveData<Int>()
    val screenResultLive = MutableLiveData<ScreenResultBean>()
    val sortTypeLive = MutableLiveData<SortOrder>()


    fun setSortType(sortType: SortOrder) {
        sortTypeLive.postValue(sortType)
    }

    fun setScreenResult(bean: ScreenResultBean?) {
        screenResultLive.postValue(bean)
    }

    fun setSelectedCount(selectedCount: Int) {
        selectedCountLive.postValue(selectedCount)
    }

    fun setTotalCount(count: Int) {
        totalCountLive.postValue(count)
    }

    fun setPageCount(count: Int) {
        pageCountLive.postValue(count)
    }

    // Property form for callers that assign the counts; each assignment also posts the count.
    var totalCount = 0
        /**
         * The JvmName is needed because the generated setter would otherwise have the same JVM
         * signature, setTotalCount(int), as the function above.
         */
        @JvmName("assignTotalCount") set(value) { field = value; setTotalCount(value) }
    var pageCount = 0
        @JvmName("assignPageCount") set(value) { field = value; setPageCount(value) }
    var selectedCount = 0
        @JvmName("assignSelectedCount") set(value) { field = value; setSelectedCount(value) }


    fun setRxResult(bean: RxSolviraResBean?) {
        rxResultLive.postValue(bean)
    }

    /**
     * A data class, so two updates are equal when both the item and the action match.
     */
    data class SolviraUpdateBean(val solvira: Solvira, val operation: CollectionAction)

    /**
     * Gives the observers of the requested stream an empty result, so a more-page and a first page
     * are ended separately.
     */
    internal fun postEmptyResult(isMore: Boolean) {
        if (isMore) {
            moreResultLive.postValue(SolviraSearchResult())
        } else {
            searchResultLive.postValue(SolviraSearchResult())
        }
    }

    // Called on the main thread (by the bus's subscribers): the value is set at once, so the next
    // event reads it; a posted value stays pending, and a second post would replace it unseen.
    fun postSolviraUpdate(solvira: Solvira, operation: CollectionAction) {
        updateLive.value = SolviraUpdateBean(solvira, operation)
    }

    fun setProgress(value: SolviraCommentEvent?) {
        progressLive.postValue(value)
    }

    // Called with only a screen result (a sort change), it reloads from a fresh first page.
    fun loadPage(
        activity: AppCompatActivity,
        isReset: Boolean = true,
        screenResult: ScreenResultBean,
        itemIndex: Long? = null,
        page: Paging = Paging()
    ) {
        if (!isReset) {
            // This changes the caller's Paging object in place. With the default argument, the
            // step is taken from a fresh Paging. The tracker gets the new page number as text.
            page.pageNumber = page.nextPageNo()
            EldarenTracker.sendEvent("pagedown", "pagedown", page.pageNumber.toString())
        }
        loadKollections(activity, isReset = isReset, screenResultBean = screenResult, itemIndex = itemIndex, page = page)
    }

    /**
     * isReset is passed by position and page is left to its default, so this always loads with a
     * fresh Paging.
     */
    fun loadSolviraList(activity: AppCompatActivity, isReset: Boolean, screenResultBean: ScreenResultBean, itemIndex: Long?) =
        loadKollections(activity, isReset, screenResultBean, itemIndex)

    fun requestItemCount() {
        // viewModelScope runs on the main thread and is cancelled when the ViewModel is cleared.
        // Only the repository call is moved to IO.
        viewModelScope.launch {
            val ret = withContext(Dispatchers.IO) {
                repository.getCollectionItemCountWithoutTag(CollectionItemCountWithoutTagRequest())
            }
            // A failed call and a missing total both post 0, so observers cannot tell them apart
            // from a truly empty collection.
            if (ret.isSuccess()) {
                if (ret.data != null && (ret.data as CollectionItemCountWithoutTagResponse?)?.total != null) {
                    itemCountLive.postValue((ret.data as CollectionItemCountWithoutTagResponse?)?.total)
                } else {
                    itemCountLive.postValue(0)
                }
            } else {
                itemCountLive.postValue(0)
            }
        }
    }

    fun loadKollections(
        activity: AppCompatActivity,
        isReset: Boolean = false,
        screenResultBean: ScreenResultBean,
        itemIndex: Long? = null,
        page: Paging = Paging()
    ) {
        val screenResult = screenResultBean
        // True only when the load is not a reset and the given Paging is still on its first page.
        val isFirstPage = page.isFirstPage && !isReset

        // Only when no itemIndex is given and the screen comes from a label. Online, this selects
        // the WithoutTag loaders. Offline, it is passed into the local query.
        val fromLabel = itemIndex == null && screenResult.showFrom == ShowFrom.FROM_LABEL

        // comment list: comment filter active, or exactly one item selected
        if (filterType == SolviraType.COMMENT_TYPE && !ShowFrom.ignoresCommentFilter(screenResult.showFrom)
            || ShowFrom.isSelectable(screenResult.showFrom) && selectedCountLive.value == 1
        ) {
            // In the condition above, && binds tighter than ||, so either clause alone leads here.
            // In the offline case, results come from local Rx queries run through RxUtils.runMain
            // instead of the network.
            if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                // Each load gets its own PageState, which the consumer fills, so overlapping loads
                // never share one state object.
                val pageState = PageState()
                // A selectedCountLive that has never been given a value is null, which also
                // differs from 0, so it takes the CommentListQuery branch.
                if (selectedCountLive.value != 0) {
                    // ON_ERROR_MISSING means an error from the query is not handled here. RxJava
                    // reports it to RxJavaPlugins as OnErrorNotImplementedException.
                    RxUtils.runMain(CommentListQuery)
                        .subscribe(SolviraPagedConsumer(this, pageState), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                } else {
                    RxUtils.runMain(SolviraFromScreenQuery(screenResult, fromLabel))
                        .subscribe(SolviraListConsumer(this, pageState), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                }

            } else {
                if (fromLabel) {
                    val pageState = PageState()
                    // The coroutine is tied to viewModelScope, so clearing the ViewModel cancels a
                    // network load that is still running.
                    viewModelScope.launch {
                        SolviraCommentWithoutTagFromNetCoroutine(
                            this@SolviraViewModel, isFirstPage,
                            activity, isReset, pageState, page
                        ).run()
                    }
                } else {
                    val pageState = PageState()
                    viewModelScope.launch {
                        SolviraCommentFromNetCoroutine(
                            this@SolviraViewModel, isFirstPage, activity, screenResult,
                            page, pageState, itemIndex
                        ).run()
                    }
                }
            }

        } else {
            if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                val result = SolviraSearchResult()
                // One empty SolviraSearchResult is created per offline load and handed to the
                // consumer together with the screen result it applies to.
                RxUtils.runMain(SolviraQueryInvoker(this, screenResult, fromLabel))
                    .subscribe(SearchResultConsumer(this, result, screenResult), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            } else {
                if (fromLabel) {
                    viewModelScope.launch {
                        SolviraWithoutTagLoader(
                            this@SolviraViewModel,
                            isFirstPage,
                            activity,
                            page,
                            screenResult
                        ).load()
                    }
                } else {
                    // This is the general network path: any itemIndex, and screens not from a
                    // label, are fetched here with the given Paging.
                    viewModelScope.launch {
                        SolviraDataFetcher(
                            this@SolviraViewModel,
                            isFirstPage,
                            activity,
                            itemIndex,
                            screenResult,
                            page
                        ).fetch()
                    }
                }
            }
        }

    }
}
