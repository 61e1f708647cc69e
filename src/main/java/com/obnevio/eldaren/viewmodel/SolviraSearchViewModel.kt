/*
 * Drives a search screen: it reads search options from the launching Intent, runs keyword searches
 * against either the collection or the comment endpoints, and publishes results and state through
 * LiveData. A call to search cancels the running search job and updates the in-memory list of
 * recent keywords. It then picks one of four private request methods, using isSearchAnnotation and
 * the without-tag flag, and each of these posts its response to its own LiveData. History is
 * written as Gson JSON under the "history_record" preference and read back through
 * SearchRecordParser. readIntentExtras should run before search, because the searchType, tagId and
 * annotation choice it sets shape every request.
 */
package com.obnevio.eldaren.viewmodel

import android.content.Intent
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.Evernote
import com.evernote.android.room.entity.Solvira
import com.google.gson.Gson
import com.obnevio.eldaren.bean.SolviraCommentResponse
import com.obnevio.eldaren.bean.SolviraSearchResult
import com.obnevio.eldaren.bean.Paging
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.SearchRecordBean
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.network.SolviraApi
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListWithoutTagResponse
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListWithoutTagResponse
import com.obnevio.eldaren.util.ConsumableValue
import com.obnevio.utils.PreferenceUtils
import util.ListTrimmer
import solvira.SolviraType
import eldaren.model.SearchRecordParser
import app.util.AppUtils.logDebug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SolviraSearchViewModel : SolviraBaseViewModel() {

    /**
     * The API service is created on first use, which is the first search call, not when the view
     * model is constructed.
     */
    private val repository: SolviraApi by lazy {
        EldarenApiManager.instance.getService(SolviraApi::class.java)
    }

    /**
     * Stays ALL until readIntentExtras maps the Intent's "searchType" extra. It is sent only by
     * searchCollections.
     */
    private var searchType: SolviraType = SolviraType.ALL

    /**
     * Null means no tag filter. It is passed to getChildrenIds for every search and used directly
     * by searchAnnotations.
     */
    private var tagId: Long? = null
    private var isSearchAnnotation = false
    /**
     * The keyword of the latest search call. search compares it with the new keyword to decide
     * whether to post the loading flags.
     */
    var key: String = ""
        private set

    val collectionResult: MutableLiveData<ResponseJson<SolviraSearchResult>> by lazy { MutableLiveData() }
    val collectionWithoutTagResult: MutableLiveData<ResponseJson<GetCollectionItemListWithoutTagResponse>> by lazy { MutableLiveData() }
    val annotationResult: MutableLiveData<ResponseJson<SolviraCommentResponse>> by lazy { MutableLiveData() }
    val annotationWithoutTagResult: MutableLiveData<ResponseJson<GetCollectionCommentListWithoutTagResponse>> by lazy { MutableLiveData() }
    val loadingLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData() }
    val searchingLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData() }
    val solviraListLiveData: MutableLiveData<List<Solvira>> by lazy { MutableLiveData() }
    val searchRecordsLiveData: MutableLiveData<List<SearchRecordBean>> by lazy { MutableLiveData() }
    val searchEventLiveData: MutableLiveData<Pair<Int, String>> by lazy { MutableLiveData() }

    /**
     * 保存搜索历史记录（最大容量5条）
     */
    val searchRecords: MutableList<SearchRecordBean> by lazy { mutableListOf() }

    /**
     * Wrapped in ConsumableValue so each start or end signal of a non-suggestion search is
     * delivered as a one-off event.
     */
    val searchStatusLiveData: MutableLiveData<ConsumableValue<Boolean>> by lazy { MutableLiveData() }

    private var searchJob: Job? = null

    /**
     * The keyword behind the last posted without-tag collection result. It is set only after that
     * request finishes, so the next call with the same keyword continues from that result's
     * cursor.
     */
    private var collectionWithoutTagKey: String? = null

    /**
     * Plays the same role as collectionWithoutTagKey, but for comment results without a tag.
     */
    private var annotationWithoutTagKey: String? = null

    /**
     * Reads the recently viewed list on the IO dispatcher, then posts it. No filtering or sorting
     * happens here.
     */
    fun loadRecentlyViewedList() {
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                SolviraRepository.getInstance().loadRecentlyViewed()
            }
            solviraListLiveData.postValue(list)
        }
    }

    fun loadSearchRecords() {
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                val searchRecord = PreferenceUtils.getString(Evernote.getAppContext(), "history_record")
                // The comparator swaps o1 and o2, so records come out newest time first.
                SearchRecordParser.parseSearchRecords(searchRecord).sortedWith { o1, o2 ->
                    compareValues(o2.time, o1.time)
                }
            }
            // The stored history replaces whatever is in memory, including keywords added by
            // search before this load finished.
            searchRecords.clear()
            searchRecords.addAll(list)
            searchRecordsLiveData.postValue(list)
        }
    }

    fun readIntentExtras(intent: Intent) {
        // An unknown or missing value falls back to ALL. For example, 3 gives SHORTHAND_TYPE,
        // while 0 or 8 give ALL.
        searchType = when (intent.getIntExtra("searchType", 0)) {
            1 -> SolviraType.COLLECTION_TYPE
            2 -> SolviraType.COMMENT_TYPE
            3 -> SolviraType.SHORTHAND_TYPE
            4 -> SolviraType.REMARK_TYPE
            5 -> SolviraType.ARCHIVE_TYPE
            6 -> SolviraType.YESTERDAY
            7 -> SolviraType.TAG_TYPE
            else -> SolviraType.ALL
        }

        // When the extra is absent, tagId keeps its previous value rather than being reset to
        // null.
        if (intent.hasExtra("tagId")) {
            tagId = intent.getLongExtra("tagId", 0)
        }

        isSearchAnnotation = intent.getBooleanExtra("isSearchAnnotation", false)
    }

    fun removeSearchRecord(key: String) {
        // Every record whose name equals the key is removed.
        searchRecords.removeAll { it.name == key }
        if (searchRecords.isEmpty()) {
            searchRecordsLiveData.postValue(searchRecords)
        }
    }

    fun saveSearchRecord() {
        // The copy is taken on the calling thread, so later edits to searchRecords cannot change
        // what the background coroutine serializes.
        val snapshot = searchRecords.toList()
        GlobalScope.launch(Dispatchers.IO) {
            val text = Gson().toJson(snapshot)
            Log.i("SearchViewModel", "saveSearchRecord: $text")
            PreferenceUtils.putString(Evernote.getAppContext(), "history_record", text)
        }
    }

    fun search(
        key: String,
        pageNo: Int = 1,
        pageSize: Int = 10,
        isKeyWordMatch: Boolean = false,
        isSearchForWithoutTag: Boolean = false
    ) {
        // Cancelling the earlier job means a search still suspended in its withContext request
        // does not go on to post its result.
        searchJob?.cancel()
        // Loading flags are posted only for a new keyword. For example, loading page 2 for "a"
        // after page 1 for "a" posts nothing here, and resetLoadingState exists to raise both
        // flags again.
        if (key != this.key) {
            loadingLiveData.postValue(true)
            searchingLiveData.postValue(true)
        }

        // 搜索词联想，不记录
        if (!isKeyWordMatch) {
            // 记录keyword记录
            val searchRecord = searchRecords.find { it.name == key }
            // A repeated keyword keeps its one entry and only refreshes its time. It is reordered
            // only when there is something to order against.
            if (searchRecord != null) {
                searchRecord.time = System.currentTimeMillis()
                if (searchRecords.size > 1) {
                    searchRecords.sortWith(SearchRecordTimeOrderComparator())
                }
            } else {
                // The size check comes before the insert. With five entries,
                // ListTrimmer.removeOldest runs first and then the new keyword goes to index 0.
                if (searchRecords.size >= 5) {
                    ListTrimmer.removeOldest(searchRecords)
                }
                searchRecords.add(0, SearchRecordBean(key, System.currentTimeMillis()))
            }
            // The LiveData receives the same mutable list object, not a copy.
            searchRecordsLiveData.postValue(searchRecords)
        }

        // The key is updated before the coroutine starts, so a second call with the same keyword
        // during this search skips the loading flags.
        this.key = key
        searchJob = viewModelScope.launch {
            logDebug("开始搜索")

            if (!isKeyWordMatch) {
                // The start and end signals bracket only submitted searches, never suggestion
                // lookups.
                searchStatusLiveData.postValue(ConsumableValue(true))
            }

            // A null result from getChildrenIds becomes an empty list, so every request method
            // receives a non-null list.
            val tagIds = getChildrenIds(tagId) ?: emptyList()
            if (isSearchAnnotation()) {
                if (isSearchForWithoutTag) {
                    searchAnnotationsForWithoutTag(key, tagIds, pageNo, pageSize)
                } else {
                    searchAnnotations(key, tagIds, pageNo, pageSize)
                }
            } else {
                if (isSearchForWithoutTag) {
                    searchCollectionsForWithoutTag(key, tagIds, pageNo, pageSize)
                } else {
                    searchCollections(key, tagIds, pageNo, pageSize)
                }
            }

            if (!isKeyWordMatch) {
                searchStatusLiveData.postValue(ConsumableValue(false))
            }

            logDebug("结束搜索")
        }
    }

    fun submitSearch(key: String, isSearchForWithoutTag: Boolean) {
        // The event code 3 is paired with the keyword before the search runs with the defaults of
        // page 1 and size 10.
        searchEventLiveData.postValue(Pair(3, key))
        search(key, isSearchForWithoutTag = isSearchForWithoutTag)
    }

    private suspend fun searchCollections(
        key: String,
        tagIds: List<Long>,
        pageNo: Int,
        pageSize: Int
    ) {
        // The whole request runs inside safeCallApi on the IO dispatcher. Its result is posted
        // whether or not isSuccess is true.
        val response = withContext(Dispatchers.IO) {
            safeCallApi {
                val body = GetCollectionItemListRequest()
                body.searchType = searchType
                body.keyword = key
                body.page = Paging(pageNo, pageSize, 0)
                body.tagIds = tagIds
                val response = repository.getCollectionItemList(body)
                if (response.isSuccess()) {
                    // Each item gets the response-level highlights and is flagged as a search-page
                    // item, so each item carries what it needs for display.
                    response.data?.items?.forEach {
                        it.highlights = response.data?.highlights
                        it.isSearchPage = true
                    }
                }
                response
            }
        }

        collectionResult.postValue(response)
        logDebug("获取收藏数据")
    }

    private suspend fun searchCollectionsForWithoutTag(
        key: String,
        tagIds: List<Long>,
        pageNo: Int,
        pageSize: Int
    ) {
        val response = withContext(Dispatchers.IO) {
            safeCallApi {
                val body = GetCollectionItemListWithoutTagRequest(key)
                // The value read here is the last result posted to this LiveData, which is what
                // lets consecutive calls walk forward through pages.
                val data: GetCollectionItemListWithoutTagResponse? = collectionWithoutTagResult.value?.data
                val pageBreak = if (key == collectionWithoutTagKey) data?.page?.pageBreak else null
                // An empty or missing pageBreak from the last posted result, or a changed keyword,
                // is sent as null, which
                // asks for the first page. Otherwise the cursor from that result continues the
                // listing. The page size is fixed at 20, and pageNo and pageSize are not used
                // here.
                body.page.pageBreak = if (pageBreak.isNullOrEmpty()) null else pageBreak
                body.page.pageSize = 20
                val response = repository.getCollectionItemListWithoutTag(body)
                if (response.isSuccess()) {
                    response.data?.items?.forEach {
                        it.highlights = response.data?.highlights
                        it.isSearchPage = true
                    }
                }
                response
            }
        }

        // The key is recorded only after the request finishes, so a failed call still makes this
        // keyword the reference for the next cursor.
        collectionWithoutTagKey = key
        collectionWithoutTagResult.postValue(response)
        logDebug("获取收藏数据 for 无标签")
    }

    private suspend fun searchAnnotations(
        key: String,
        tagIds: List<Long>,
        pageNo: Int,
        pageSize: Int
    ) {
        val response = withContext(Dispatchers.IO) {
            safeCallApi {
                // The tag filter here comes from the tagId field alone: a one-element list, or
                // null when no tag was given.
                val notebookLocalIds = if (tagId == null) null else arrayListOf(tagId!!)
                val body = GetCollectionCommentListRequest(
                    key,
                    tagIds = notebookLocalIds,
                    page = Paging(pageNo, pageSize, 0)
                )
                val response = repository.getCollectionCommentList(body)
                if (response.isSuccess()) {
                    // Comments receive the shared highlights; unlike collection items, they are
                    // not flagged as search-page items.
                    response.data?.comments?.forEach {
                        it.highlights = response.data?.highlights
                    }
                }
                response
            }
        }

        annotationResult.postValue(response)
        logDebug("获取批注数据")
    }

    private suspend fun searchAnnotationsForWithoutTag(
        key: String,
        tagIds: List<Long>,
        pageNo: Int,
        pageSize: Int
    ) {
        val response = withContext(Dispatchers.IO) {
            safeCallApi {
                val body = GetCollectionCommentListWithoutTagRequest(key)
                body.page.pageSize = 20
                // The page size is set before the cursor. Both are fields of the same page object,
                // so the order does not matter.
                val data: GetCollectionCommentListWithoutTagResponse? = annotationWithoutTagResult.value?.data
                val pageBreak = if (key == annotationWithoutTagKey) data?.page?.pageBreak else null
                // Same cursor rule as the collection variant: an empty or missing pageBreak from
                // the last posted result, or a changed keyword, is sent as null. The page size is
                // fixed at 20.
                body.page.pageBreak = if (pageBreak.isNullOrEmpty()) null else pageBreak
                val response = repository.getCollectionCommentListWithoutTag(body)
                if (response.isSuccess()) {
                    response.data?.comments?.forEach {
                        it.highlights = response.data?.highlights
                    }
                }
                response
            }
        }

        // Updated after the request, in the same way as collectionWithoutTagKey.
        annotationWithoutTagKey = key
        annotationWithoutTagResult.postValue(response)
        logDebug("获取批注数据 无标签")
    }

    /**
     * Reports the flag from the "isSearchAnnotation" extra, which routes search to the comment
     * endpoints instead of the collection endpoints.
     */
    fun isSearchAnnotation(): Boolean {
        return isSearchAnnotation
    }

    /**
     * Raises both flags unconditionally, unlike search, which raises them only for a changed
     * keyword.
     */
    fun resetLoadingState() {
        loadingLiveData.postValue(true)
        searchingLiveData.postValue(true)
    }
}
