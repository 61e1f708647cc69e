/*
 * Drives a paged, filterable list of image materials. Each filter is a
 * PropertyAwareMutableLiveData observed forever by filterObserver. Any change invalidates the
 * current MaterialDataSource, so paging asks MaterialDataSourceFactory for a new one, which reads
 * the current filters through buildSearchRequest. Loads report into loadState and errorLiveData.
 * The view model also registers as a material VIP membership listener on creation and unregisters
 * in onCleared.
 */
package com.obnevio.library.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Config
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import androidx.paging.toLiveData
import app.common.Either
import app.membership.MembershipListener
import app.membership.MembershipListenerRegistry
import com.evernote.client.tracker.Tracker
import com.obnevio.library.bean.AssetFormat
import com.obnevio.library.bean.ColorType
import com.obnevio.library.bean.GraphicalStyle
import com.obnevio.library.bean.Orientation
import com.obnevio.library.bean.SortType
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.library.bean.ThirdPartyMaterialDetailRequest
import com.obnevio.library.bean.ThirdPartyMaterialType
import com.obnevio.library.bean.ThirdPartySearchRequest
import com.obnevio.library.repository.LibraryRepository
import com.obnevio.livedata.PropertyAwareMutableLiveData
import com.obnevio.membership.model.MembershipType
import logging.Logger2
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LibraryViewModel(val repository: LibraryRepository) :
    ViewModel(),
    MembershipListener {

    init {
        // Paired with the removal in onCleared, so the registry does not keep this view model
        // after it is cleared.
        MembershipListenerRegistry.getInstance().addListener(MembershipType.MATERIAL_VIP, this)
    }

    val pageIndex = MutableLiveData(0)

    val errorLiveData = MutableLiveData<Throwable>()

    val refreshTrigger = MutableLiveData<Any>()

    val loadState = MutableLiveData(LoadState.NORMAL)

    private val dataSourceFactory = MaterialDataSourceFactory()

    /**
     * With pageSize 10, paging's default initial load hint is three pages, so loadInitial is asked
     * for 30 items.
     */
    val materials = dataSourceFactory.toLiveData(Config(pageSize = 10))

    val keywords = PropertyAwareMutableLiveData("")

    val sortType = PropertyAwareMutableLiveData(SortType.BEST)

    val orientation = PropertyAwareMutableLiveData(Orientation.NO_FILTER)

    val assetFormat = PropertyAwareMutableLiveData(AssetFormat.NO_FILTER)

    val colorType = PropertyAwareMutableLiveData(ColorType.NO_FILTER)

    val graphicalStyle = PropertyAwareMutableLiveData(GraphicalStyle.NO_FILTER)

    /**
     * Reloads the material list whenever any search filter changes.
     */
    private val filterObserver = object : Observer<Any> {
        override fun onChanged(t: Any?) {
            invalidateDataSource()
        }
    }

    /**
     * Must stay below filterObserver, because initializers run in textual order and the observer
     * would still be null if this block came earlier.
     */
    init {
        keywords.observeForever(filterObserver)
        sortType.observeForever(filterObserver)
        orientation.observeForever(filterObserver)
        assetFormat.observeForever(filterObserver)
        colorType.observeForever(filterObserver)
        graphicalStyle.observeForever(filterObserver)
    }

    /**
     * Filter values are read at call time, so a data source created after invalidation searches
     * with the latest filters.
     */
    fun buildSearchRequest(pageIndex: Int, pageNum: Int) = ThirdPartySearchRequest.Builder()
        .materialType(ThirdPartyMaterialType.IMAGE_TYPE)
        .assetFormat(assetFormat.value)
        .colorType(colorType.value)
        .graphicalStyle(graphicalStyle.value)
        .keywords(keywords.value)
        .orientation(orientation.value)
        .pageIndex(pageIndex)
        .pageNum(pageNum)
        .sortType(sortType.value)
        .build()

    suspend fun fetchMaterialDetail(id: String) = repository.detail(
        ThirdPartyMaterialDetailRequest(
            ThirdPartyMaterialType.IMAGE_TYPE,
            id
        )
    )

    suspend fun fetchProductInfo(id: String) = repository.productInfo(id)

    override fun onCleared() {
        MembershipListenerRegistry.getInstance().removeMaterialVipListener(this)
    }

    fun invalidateDataSource() {
        // The data source is null until paging has created one. Invalidating makes the paged list
        // request a fresh source from the factory.
        dataSourceFactory.dataSource?.invalidate()
    }

    /**
     * Only BEST and TIME are tracked. Any type is still stored, which fires filterObserver and
     * reloads the list.
     */
    fun changeSortType(type: SortType) {
        when (type) {
            SortType.BEST -> Tracker.trackEvent("Library", "click_best", "", null)
            SortType.TIME -> Tracker.trackEvent("Library", "click_time", "", null)
            else -> {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "[EVER_PIN] - " + "unexpected call $type")
                }
            }
        }
        sortType.value = type
    }

    inner class MaterialDataSource : PageKeyedDataSource<Int, ThirdPartyMaterial>() {

        /**
         * Shared by loadInitial and loadAfter, so starting a load cancels the one still running in
         * this data source.
         */
        private var loadJob: Job? = null

        override fun loadInitial(
            params: LoadInitialParams<Int>,
            callback: LoadInitialCallback<Int, ThirdPartyMaterial>
        ) {
            loadJob?.cancel()
            // postValue is used because paging may call this off the main thread.
            loadState.postValue(LoadState.LOADING)
            loadJob = viewModelScope.launch {
                when (val either =
                    repository.search(buildSearchRequest(1, params.requestedLoadSize))) {
                    is Either.Right -> {
                        if (either.value.isEmpty()) {
                            loadState.postValue(LoadState.EMPTY)
                        } else {
                            loadState.postValue(LoadState.NORMAL)
                        }
                        // A null previous key disables loading before. The next key assumes pages
                        // of 10 were covered: for example, 30 requested items give 30 / 10 + 1 =
                        // 4.
                        callback.onResult(either.value, null, (params.requestedLoadSize / 10) + 1)
                    }
                    is Either.Left -> {
                        loadState.postValue(LoadState.ERROR)
                        errorLiveData.postValue(either.value)
                    }
                }
            }
        }

        override fun loadBefore(
            params: LoadParams<Int>,
            callback: LoadCallback<Int, ThirdPartyMaterial>
        ) {
            // loadInitial never supplies a previous key, so paging has nothing to call this with.
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "loadBefore called unexpected")
            }
        }

        override fun loadAfter(
            params: LoadParams<Int>, callback: LoadCallback<Int, ThirdPartyMaterial>
        ) {
            loadJob?.cancel()
            loadJob = viewModelScope.launch {
                // The page size of 10 matches Config(pageSize = 10), so the key counts pages of
                // the same size.
                when (val either = repository.search(buildSearchRequest(params.key, 10))) {
                    is Either.Right -> {
                        callback.onResult(either.value, params.key + 1)
                    }
                    is Either.Left -> {
                        loadState.postValue(LoadState.ERROR)
                        errorLiveData.postValue(either.value)
                    }
                }
            }
        }

    }

    inner class MaterialDataSourceFactory :
        DataSource.Factory<Int, ThirdPartyMaterial>() {
        /**
         * Holds the most recently created source, the only one invalidateDataSource can reach.
         */
        var dataSource: MaterialDataSource? = null
            private set

        /**
         * Paging calls this for the first list and again after every invalidation.
         */
        override fun create(): MaterialDataSource {
            return MaterialDataSource().also {
                dataSource = it
            }
        }
    }
}
