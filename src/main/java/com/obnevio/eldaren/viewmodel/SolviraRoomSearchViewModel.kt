/*
 * Runs a keyword search over rooms and room items and keeps a short, newest-first search history.
 * Each search starts two separate coroutines: one collects a flow of room pages and one makes a
 * single item request. Each keeps its own page-break cursor and posts its result and a LoadState2
 * to LiveData. History is read from preferences, changed in memory by add and remove, and written
 * back as Gson JSON only when saveSearchRecords runs. refreshAll and loadMoreItems reuse lastKey,
 * which only addSearchRecord sets, so a search must run first.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.obnevio.eldaren.bean.ListCollectionItemsResponse
import com.obnevio.eldaren.bean.ListCollectionsResponse
import com.obnevio.eldaren.bean.Pagination
import com.obnevio.eldaren.bean.SearchRecordBean
import eldaren.model.LoadState2
import eldaren.model.SearchRecordParser
import com.obnevio.eldaren.repository.CollectorSquareRepository
import com.obnevio.eldaren.repository.network.body.ListSquareCollectionItemsRequest
import com.obnevio.eldaren.util.SearchRoomPrefs
import util.removeLastItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SolviraRoomSearchViewModel : ViewModel() {
    /**
     * These flags record whether the latest request started from the first page, so observers can
     * read isRoomsRefresh or isItemsRefresh to replace results rather than append them.
     */
    private var roomsRefresh = false
    private var itemsRefresh = false

    private val repository by lazy { CollectorSquareRepository() }

    val searchEvent: MutableLiveData<Pair<Int, String>> by lazy { MutableLiveData() }

    val historyLiveData: MutableLiveData<List<SearchRecordBean>> by lazy { MutableLiveData() }
    val history: MutableList<SearchRecordBean> by lazy { mutableListOf() }


    var page = 1

    val roomsStatus: MutableLiveData<LoadState2> =
        MutableLiveData()
    val roomsResult: MutableLiveData<ListCollectionsResponse> =
        MutableLiveData()
    val itemsStatus: MutableLiveData<LoadState2> =
        MutableLiveData()
    val itemsResult: MutableLiveData<ListCollectionItemsResponse> =
        MutableLiveData()

    val loading = MutableLiveData<Boolean>()

    val isRoomsRefresh get() = roomsRefresh
    val isItemsRefresh get() = itemsRefresh

    /**
     * Holds the cursor from the last successful room response; a blank value means
     * hasRoomsPageBreak reports no further page.
     */
    var roomsPageBreak: String = ""
    fun hasRoomsPageBreak(): Boolean = roomsPageBreak.isNotBlank()
    var itemsPageBreak: String = ""
    fun hasItemsPageBreak(): Boolean = itemsPageBreak.isNotBlank()
    var lastKey: String = ""
        private set

    /**
     * 加载搜索历史
     */
    fun loadSearchRecords() {
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                // The key must match the one saveSearchRecords writes under, or saved history
                // would never load back.
                val searchRecord = SearchRoomPrefs.getSearchPreferences().getString(
                    "search_room_history_record",
                    ""
                )
                SearchRecordParser.parseSearchRecords(searchRecord)
                    .sortedByDescending { it.time } // 排序一下， 按照时间由前向后，也就是最后搜索的历史排在前面
            }
            // The in-memory list is replaced with the sorted result, so later add and remove calls
            // start from newest-first order.
            history.clear()
            history.addAll(list)
            historyLiveData.postValue(list)
        }
    }

    /**
     * 删除搜索历史记录，并清空信息
     */
    fun removeSearchRecord(key: String?) {
        history.removeAll { it.name == key }
        // An observer is only notified when the last record is removed; removals that leave
        // records change the list without posting.
        if (history.isEmpty()) {
            historyLiveData.postValue(history)
        }
    }

    /**
     * 添加一条搜索记录，并更新UI
     */
    fun addSearchRecord(key: String) {
        lastKey = key
        // A repeated keyword keeps its record and only gets a new time before the list is
        // re-sorted. A new keyword drops the last record once there are five or more, then goes in
        // front, so a full list of five stays at five.
        val searchRecord = history.firstOrNull { it.name == key }
        if (searchRecord != null) {
            searchRecord.time = System.currentTimeMillis()
            if (history.size > 1) {
                history.sortWith(SearchRecordTimeComparator())
            }
        } else {
            if (history.size >= 5) {
                history.removeLastItem()
            }
            history.add(0, SearchRecordBean(key, System.currentTimeMillis()))
        }
        historyLiveData.postValue(history)
    }

    /**
     * 保存搜索记录
     */
    fun saveSearchRecords() {
        // GlobalScope is not tied to viewModelScope, so this write keeps running after the
        // ViewModel is cleared.
        GlobalScope.launch(Dispatchers.IO) {
            val json = Gson().toJson(history)
            SearchRoomPrefs.getSearchPreferences().edit()
                .putString("search_room_history_record", json).apply()
        }
    }

    /**
     * 主动搜索，会预先发出一条搜索状态的消息，然后获取搜索结果，并记录这次搜索记录
     */
    fun search(key: String) {
        // The event is posted before any request starts, and addSearchRecord runs before the
        // searches so lastKey already holds this keyword.
        searchEvent.postValue(Pair(2, key))
        addSearchRecord(key)
        searchRooms(key, true)
        searchRoomItems(key, true)
    }

    fun searchRooms(key: String, isRefresh: Boolean): Job {
        // This is set before the coroutine launches, so the flag already matches this request when
        // its result arrives.
        roomsRefresh = isRefresh
        return viewModelScope.launch {
            if (isRefresh) {
                roomsPageBreak = ""
            }
            val request = ListSquareCollectionItemsRequest(
                "",
                key,
                page = Pagination(
                    pageBreak = roomsPageBreak
                )
            )
            // For each emission, a null or unsuccessful body posts FAILED. A success with null
            // data posts SUCCESS but keeps the old cursor and result.
            repository.listSquareCollections(request, false).collect {
                val response = it.responseBody
                when {
                    response == null -> {
                        roomsStatus.postValue(LoadState2.FAILED)
                    }
                    !response.isSuccess() -> {
                        roomsStatus.postValue(LoadState2.FAILED)
                    }
                    else -> {
                        val data = response.data
                        if (data == null) {
                            roomsStatus.postValue(LoadState2.SUCCESS)
                        } else {
                            // The cursor is updated before posting, so an observer that calls
                            // hasRoomsPageBreak sees the new page state.
                            roomsPageBreak = data.page.pageBreak
                            roomsResult.postValue(data)
                            roomsStatus.postValue(LoadState2.SUCCESS)
                        }
                    }
                }
            }
        }
    }

    fun searchRoomItems(key: String, isRefresh: Boolean): Job {
        itemsRefresh = isRefresh
        return viewModelScope.launch {
            if (isRefresh) {
                itemsPageBreak = ""
            }
            val request = ListSquareCollectionItemsRequest(
                "",
                key,
                page = Pagination(
                    pageBreak = itemsPageBreak
                )
            )
            // Items come from one suspend call rather than a flow. A null response posts FAILED
            // and leaves itemsPageBreak unchanged, so a retry asks for the same page.
            val response = repository.getListCollectionItemsForSearch(request)
            when {
                response == null -> {
                    itemsStatus.postValue(LoadState2.FAILED)
                }
                else -> {
                    itemsPageBreak = response.page.pageBreak
                    itemsResult.postValue(response)
                    itemsStatus.postValue(LoadState2.SUCCESS)
                }
            }
        }
    }

    /** Reruns both searches with the last keyword from the first page; [onDone] runs once both have finished. */
    fun refreshAll(onDone: () -> Unit) {
        viewModelScope.launch {
            // Both jobs run in viewModelScope, so if the ViewModel is cleared while waiting,
            // onDone never runs.
            joinAll(searchRooms(lastKey, true), searchRoomItems(lastKey, true))
            onDone()
        }
    }

    /** Loads the next page of items for the last keyword; [onDone] runs once it has finished. */
    fun loadMoreItems(onDone: () -> Unit) {
        viewModelScope.launch {
            // Passing false keeps itemsPageBreak, so the request continues from the cursor of the
            // last successful item response.
            searchRoomItems(lastKey, false).join()
            onDone()
        }
    }
}
