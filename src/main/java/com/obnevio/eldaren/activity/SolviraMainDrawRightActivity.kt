/*
 * Shows a right-side filter drawer for a list. It reads a ScreenResultBean and a SolviraType from
 * the launching intent, marks the matching sort, content type and article entries as selected, and
 * binds each group to its own ScreenContentTypeAdapter in a RecyclerView. Sort header clicks flip
 * an entry's order, copy it into the shared screenResultBean when that sort is active, and post
 * the bean on the RxBus so subscribers can refresh. Other clicks go to handler classes that
 * receive this activity. Every action is logged with a source tag computed once from showFrom and
 * solviraSelectType, so both must be set before the first logEvent call.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import bus.RxBus as AppEventBus
import com.evernote.ui.RightDrawerPopupActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.ScreenContentTypeAdapter
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.bean.SortBean
import com.obnevio.eldaren.util.EldarenTracker
import solvira.SolviraType
import eldaren.model.AiScreenType
import solvira.SortOrder as OrderBy
import eldaren.model.ShowFrom
import eldaren.model.SortOption
import eldaren.model.TypeFilterOption

class SolviraMainDrawRightActivity : RightDrawerPopupActivity() {
    /**
     * Assigned in onCreate from the intent, then read by the title, the content-type rules, the
     * article list trimming and the tracking source.
     */
    lateinit var solviraSelectType: SolviraType
    lateinit var showFrom: ShowFrom
    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * The lazy lists are built once per activity instance and then changed in place through their
     * selection flags, order and removals, so each getter returns the same list object the
     * adapters were given.
     */
    private val sortListLazy = lazy {
        arrayListOf(SortBean(SortOption.SORT_TIME), SortBean(SortOption.SORT_TITLE))
    }

    /**
     * On the home shorthand view, onCreate removes TYPE_TAGGING from this list before it is handed
     * to adapterArticle.
     */
    private val articleTypeListLazy = lazy {
        arrayListOf(
            AiScreenType.TYPE_UN_READ,
            AiScreenType.TYPE_RECENTLY,
            AiScreenType.TYPE_AGAIN,
            AiScreenType.TYPE_TAGGING
        )
    }
    /**
     * onCreate overwrites each entry's clickEnable and select fields before binding.
     */
    private val contentTypeListLazy = lazy {
        arrayListOf(
            TypeFilterOption.TYPE_NO_LIMIT,
            TypeFilterOption.TYPE_WEB,
            TypeFilterOption.TYPE_QUICK,
            TypeFilterOption.TYPE_IMG,
            TypeFilterOption.TYPE_AUDIO,
            TypeFilterOption.TYPE_VIDEO,
            TypeFilterOption.TYPE_FILE
        )
    }
    /**
     * Resolved on the first logEvent call, which comes after showFrom and solviraSelectType are
     * set in onCreate; it is cached for the life of the activity.
     */
    private val trackingSourceLazy = lazy { resolveTrackingSource() }

    internal fun getSortList(): ArrayList<SortBean> {
        return sortListLazy.value
    }

    internal fun getArticleTypeList(): ArrayList<AiScreenType> {
        return articleTypeListLazy.value
    }

    internal fun getContentTypeList(): ArrayList<TypeFilterOption> {
        return contentTypeListLazy.value
    }

    /**
     * These are set in onCreate; the sort listener calls adapterSort.notifyItemChanged, so it must
     * not fire before onCreate has run.
     */
    internal lateinit var adapterSort: ScreenContentTypeAdapter
    internal lateinit var adapterContent: ScreenContentTypeAdapter
    internal lateinit var adapterArticle: ScreenContentTypeAdapter


    /**
     * Holds the shared filter state: it is read from the intent, changed by sort clicks, and
     * posted whole by postScreenResult.
     */
    lateinit var screenResultBean: ScreenResultBean

    override fun getLayoutId() = R.layout.right_drawer_collection

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras use a plain cast, so the launcher must put them under exactly these keys.
        screenResultBean = intent.getSerializableExtra("extra_screen_result") as ScreenResultBean
        solviraSelectType = intent.getSerializableExtra("extra_collection_type") as SolviraType
        showFrom = screenResultBean.showFrom
        if (screenResultBean == null) {
            finish()
        }
        logEvent("show")
        val title = getString(R.string.solvira_screen_title)
        // The prefix follows the same priority as resolveTrackingSource (yesterday, label,
        // archive, star, comment, then the type's own text) and is followed by the generic screen
        // title.
        findViewById<TextView>(R.id.title_screen).text = "${if (ShowFrom.isFromYesterday(showFrom)) {
            getString(R.string.solvira_type_yesterday)
        } else if (ShowFrom.isFromLabel(showFrom)) {
            getString(R.string.solvira_type_label)
        } else if (ShowFrom.isFromArchive(showFrom)) {
            getString(R.string.solvira_type_archive)
        } else if (ShowFrom.isFromStar(showFrom)) {
            getString(R.string.solvira_type_star_screen)
        } else if (showFrom == ShowFrom.FROM_COMMENT) {
            getString(R.string.solvira_type_comment)
        }else if (solviraSelectType == SolviraType.SHORTHAND_TYPE) {
            getString(solviraSelectType.text)
        } else {
            getString(solviraSelectType.text)
        }}${title}"
        // Only the entry matching the saved sort takes the saved order. The others are deselected
        // but keep their own orderBy. Example: a saved SORT_TITLE/DESC selects the title entry
        // with DESC, and the time entry is left unselected.
        getSortList().forEach {
            if (it.sort == screenResultBean.sort) {
                it.isSelect = true
                it.orderBy = screenResultBean.orderBy
            } else
                it.isSelect = false
        }
        // Shorthand list on home: only quick notes stay clickable, all shown as selected
        getContentTypeList().forEach {
            // Outside the home shorthand case, every entry stays clickable and its selection
            // mirrors screenResultBean.contentTypeList.
            if (ShowFrom.isFromHome(showFrom)){
                if (solviraSelectType == SolviraType.SHORTHAND_TYPE) {
                    it.clickEnable = it == TypeFilterOption.TYPE_QUICK
                    it.select = true
                }else {
                    it.clickEnable = true
                    it.select = it in screenResultBean.contentTypeList
                }
            }else {
                it.clickEnable = true
                it.select = it in screenResultBean.contentTypeList
            }
        }
        if (ShowFrom.isFromHome(showFrom)) {
            if (solviraSelectType == SolviraType.SHORTHAND_TYPE) {
                getArticleTypeList().remove(AiScreenType.TYPE_TAGGING)
            }
        }
        // Only the entry equal to screenResultBean.article is selected; if the article matches no
        // remaining entry, none is shown as selected.
        getArticleTypeList().forEach {
            it.select = it == screenResultBean.article
        }
        // A header click flips the direction of the sort at that index; a tile click makes that
        // sort the active one and flips its direction.
        adapterSort = ScreenContentTypeAdapter(onHeaderClick = SortItemSelectListener(), onTileClick = SortItemClickHandler(this))
        adapterSort.addSorts(getSortList())
        // A horizontal staggered grid with span 2 lays the sort tiles out in two rows.
        findViewById<RecyclerView>(R.id.rv_screen_sort).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
        findViewById<RecyclerView>(R.id.rv_screen_sort).adapter = adapterSort

        adapterContent = ScreenContentTypeAdapter(onValueClick = ContentTypeClickHandler(this))
        adapterContent.addContentTypes(getContentTypeList())
        findViewById<RecyclerView>(R.id.rv_screen_content).layoutManager =
            StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.rv_screen_content).adapter = adapterContent

        adapterArticle = ScreenContentTypeAdapter(onValueClick = ArticleFilterClickHandler(this))
        adapterArticle.addArticles(getArticleTypeList())
        findViewById<RecyclerView>(R.id.rv_screen_art).layoutManager =
            LinearLayoutManager(findViewById<RecyclerView>(R.id.rv_screen_art).context)
        findViewById<RecyclerView>(R.id.rv_screen_art).adapter = adapterArticle
        findViewById<TextView>(R.id.tv_finish).setOnClickListener(DoneClickListener())
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_main_bg))
    }

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_main_bg))
    }

    /**
     * Flips the entry at sortIndex. The new order reaches screenResultBean only if that entry is
     * the selected sort, but the bean is posted either way. Example: time is selected with ASC, a
     * click makes it DESC, bean.orderBy becomes DESC and the bean is posted.
     */
    private inner class SortItemSelectListener : Function1<Int, Unit> {
        override fun invoke(sortIndex: Int) {
            getSortList()[sortIndex].let {
                it.orderBy =
                    if (it.orderBy == OrderBy.ASC) OrderBy.DESC else OrderBy.ASC
                if (it.isSelect) {
                    screenResultBean.sort = it.sort
                    screenResultBean.orderBy = it.orderBy
                }
                logEvent(if (it.sort == SortOption.SORT_TIME) "time_click" else "title_click")
                adapterSort.notifyItemChanged(sortIndex)
            }
            postScreenResult()
        }
    }

    private inner class DoneClickListener :
        View.OnClickListener {
        override fun onClick(v: View) {
            finish()
        }
    }

    /**
     * item defaults to an empty string for events that carry no detail.
     */
    fun logEvent(action: String, item: String = "") {
        EldarenTracker.trackFilter(action, trackingSourceLazy.value, item)
    }

    // Source tag reported with every filter event
    private fun resolveTrackingSource(): String {
        // Branch order matters: showFrom checks win over the type, so a starred view of shorthand
        // notes reports "like", and types not listed report an empty string.
        return when {
            ShowFrom.isFromYesterday(showFrom) -> "yescollect"
            ShowFrom.isFromLabel(showFrom) -> "childtag"
            ShowFrom.isFromArchive(showFrom) -> "archive"
            ShowFrom.isFromStar(showFrom) -> "like"
            showFrom == ShowFrom.FROM_COMMENT -> "comment"
            else -> when (solviraSelectType) {
                SolviraType.ALL -> "all"
                SolviraType.SHORTHAND_TYPE -> "shorthand"
                SolviraType.COLLECTION_TYPE -> "collect"
                else -> ""
            }
        }
    }

    /**
     * Posts screenResultBean itself on the RxBus singleton, so subscribers see the current sort,
     * order and filter values.
     */
    fun postScreenResult() {
        AppEventBus.getInstance().post(screenResultBean)
    }
}
