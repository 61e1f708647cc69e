/*
 * Builds a collection-list request from the screen's filter, sort and paging state, fetches it on
 * the IO dispatcher through the view model's repository, and posts the result to the view model's
 * live data. SolviraDataFetcher reads its filters from SolviraViewModel and ScreenResultBean. On
 * the first page of a home screen set to ALL, it also fetches a yesterday card and puts locally
 * published items ahead of the network items. Star screens post to moreResultLive, other screens
 * post to searchResultLive, and a failed list request ends in postEmptyResult. When
 * isFirstLoadData is set, a progress bar is shown at the start of fetch and dismissed once the
 * outcome has been posted.
 */
package com.obnevio.eldaren.viewmodel

import androidx.appcompat.app.AppCompatActivity
import app.util.AppUtils
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.bean.GetSpecialCollectionCardResponse
import com.obnevio.eldaren.bean.Paging
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListRequest
import com.obnevio.eldaren.repository.network.body.Sorting
import com.obnevio.eldaren.util.ClipQuotaChecker
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import eldaren.model.ShowFrom
import eldaren.model.SortOption
import eldaren.model.TypeFilterOption
import solvira.CollectionFilter
import solvira.SolviraType
import solvira.ResourceType
import solvira.SortOrder
import solvira.SortType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import reporting.ErrorReporter

/**
 * labelId is expanded through getChildrenIds into the request's label list, and page feeds both
 * the request and the first-page checks.
 */
internal class SolviraDataFetcher(
    private val viewModel: SolviraViewModel,
    private val isFirstLoadData: Boolean,
    private val activity: AppCompatActivity,
    private val labelId: Long?,
    private val screenResult: ScreenResultBean,
    private val page: Paging
) {
    suspend fun fetch() {
        if (isFirstLoadData) EldarenNetLoadingUtil.showProgressBar(activity)
        val neighborLabelIds = viewModel.getChildrenIds(labelId)
        val selectCollectionType = viewModel.filterType
        // The source screen wins: star, archive, yesterday and label screens force their own type,
        // checked in that order, and only other screens fall back to the view model's filterType.
        val collectionType =
            when {
                ShowFrom.isFromStar(screenResult.showFrom) -> SolviraType.REMARK_TYPE
                ShowFrom.isFromArchive(screenResult.showFrom) -> SolviraType.ARCHIVE_TYPE
                ShowFrom.isFromYesterday(screenResult.showFrom) -> SolviraType.YESTERDAY
                ShowFrom.isFromLabel(screenResult.showFrom) -> SolviraType.TAG_TYPE
                else -> null
            } ?: selectCollectionType
        // Title sorting inverts the order: an orderBy of DESC is sent as ASC, and any other value
        // is sent as DESC. Other sort options pass orderBy unchanged.
        val sort = if (SortOption.SORT_TITLE == screenResult.sort) {
            if (screenResult.orderBy == SortOrder.DESC) SortOrder.ASC else SortOrder.DESC
        } else {
            screenResult.orderBy
        }
        // Exactly one sorting is sent. SORT_TIME maps to CREATE_TYPE, and every other sort option
        // maps to LETTER.
        val sortings = arrayListOf(
            Sorting(
                if (SortOption.SORT_TIME == screenResult.sort) SortType.CREATE_TYPE else SortType.LETTER,
                sort
            )
        )
        val contentTypes = arrayListOf<ResourceType>()
        screenResult.contentTypeList.forEach {
            // Entries with value -1 are skipped. An option's value is its KollectionType value;
            // any other value maps to NO_LIMIT.
            if (it.value != -1) {
                when (it.value) {
                    KollectionType.WEB_PAGE.value -> {
                        contentTypes.add(ResourceType.WEB_PAGE)
                    }
                    KollectionType.IMAGE.value -> {
                        contentTypes.add(ResourceType.IMAGE)
                    }
                    KollectionType.VOICE.value -> {
                        contentTypes.add(ResourceType.VOICE)
                    }
                    KollectionType.VIDEO.value -> {
                        contentTypes.add(ResourceType.VIDEO)
                    }
                    KollectionType.SHORTHAND.value -> {
                        contentTypes.add(ResourceType.SHORTHAND)
                    }
                    KollectionType.FILE.value -> {
                        contentTypes.add(ResourceType.FILE)
                    }
                    else -> contentTypes.add(ResourceType.NO_LIMIT)
                }
            }
        }
        // Article values 0 to 4 map to fixed filters. A null article or any other value gives
        // NONE, so a value of 7 yields NONE.
        val articleFilter = screenResult.article?.let {
            when (it.value) {
                0 -> {
                    CollectionFilter.NONE
                }
                1 -> {
                    CollectionFilter.UNREAD
                }
                2 -> {
                    CollectionFilter.LAST_SEVEN_DAY
                }
                3 -> {
                    CollectionFilter.VALUABLE
                }
                4 -> {
                    CollectionFilter.HAS_COMMENT
                }
                else -> {
                    CollectionFilter.NONE
                }
            }

        } ?: CollectionFilter.NONE
        val requestBody = GetCollectionItemListRequest(
            collectionType,
            contentTypes,
            sortings,
            articleFilter,
            "",
            neighborLabelIds,
            page
        )
        var yesterdayCard: GetSpecialCollectionCardResponse? = null
        // True only for the home screen with filterType ALL. It gates the yesterday card, the
        // local merge and the clip count update.
        val isHomeAllSearch = ShowFrom.isFromHome(screenResult.showFrom) && viewModel.filterType == SolviraType.ALL

        // The card is requested only on the first page when the request carries no item types. If
        // it fails, the error is only logged and the list request still runs.
        if (page.isFirstPage && isHomeAllSearch && requestBody.itemType.isEmpty()) {
            val responseYesterdayCard = withContext(Dispatchers.IO) {
                viewModel.repository.getYesterdaySolviraCard()
            }
            if (responseYesterdayCard.isSuccess()) {
                yesterdayCard = responseYesterdayCard.data
            } else {
                AppUtils.logDebug("SolviraViewModel responseJsonYesterday error ${responseYesterdayCard.error}")
            }
        }
        val responseSearch = withContext(Dispatchers.IO) {
            viewModel.repository.getSolviraList(requestBody).also {
                // 首页全部且无文章筛选时，在结果前混入本地收藏
                if (page.isFirstPage && isHomeAllSearch && screenResult.article == null && it.isSuccess()) {
                    it.data?.run {
                        val typeValueList = screenResult.contentTypeList
                        val localResultList = SolviraRepository.getInstance().getPublishedKollections()
                        if (localResultList.isNotEmpty()) {
                            val newList = ArrayList<Solvira>()
                            // With no type list, or when its first entry is TYPE_NO_LIMIT, every
                            // local item is kept. Otherwise a local item is kept when its type
                            // value equals the value of any selected option.
                            if (typeValueList.isNullOrEmpty() || typeValueList.first() == TypeFilterOption.TYPE_NO_LIMIT) {
                                newList.addAll(localResultList)
                            } else {
                                newList.addAll(localResultList.filter { solvira -> typeValueList.any { type -> solvira.type.value == type.value } })
                            }
                            // Local items go ahead of the network items. The total grows by the
                            // number of local items kept.
                            paging.total += newList.size
                            // Network items follow the local ones. For example, 3 kept local items
                            // and 20 network items give 23 items, and the total rises by 3.
                            newList.addAll(items)
                            items = newList
                            // The report lists the guids of all local items, including ones the
                            // type filter dropped.
                            ErrorReporter.report(
                                StringBuilder().append("首页 无筛选条件 拼接本地数据"),
                                localResultList.joinToString { solvira -> solvira.guid }
                            )
                        }
                    }
                }
            }
        }
        val isFromStar = ShowFrom.isFromStar(screenResult.showFrom)
        // A failed response becomes null here, which sends it to the empty-result branch below.
        val searchResult = if (responseSearch.isSuccess()) {
            responseSearch.data
        } else {
            null
        }
        searchResult?.apply {
            // showFrom and requestSuccess are set on the data object before it is posted, so
            // observers see them.
            this.showFrom = screenResult.showFrom
            requestSuccess = true
            if (isFromStar) {
                viewModel.moreResultLive.postValue(this)
            } else {
                // Only non-star results can carry the yesterday card, and it is attached only when
                // that request succeeded.
                if (yesterdayCard != null) {
                    this.yesterdayCard = yesterdayCard
                }
                viewModel.searchResultLive.postValue(this)
                // 以网络请求结果更新计数
                if (isHomeAllSearch) {
                    // The merge above changed this same data object, so this total already
                    // includes the local items added. For example, a network total of 50 plus 3
                    // local items gives 53, and the account's clip count is added to that.
                    val total = responseSearch.data?.paging?.total ?: 0
                    ClipQuotaChecker.setClipCount(total + ServiceLocator.accountManager().account.info().getEldarenClipCount())
                }
            }
        } ?: let {
            // Runs only when the list request failed or returned no data. isFromStar is passed
            // along.
            viewModel.postEmptyResult(isFromStar)
        }
        // This pairs with the show call at the start, under the same isFirstLoadData condition.
        if (isFirstLoadData) EldarenNetLoadingUtil.dismissProgressBar(activity)
    }
}
