/*
 * Shows a bottom dialog for picking the tags of a solvira. The picks can come from the recently
 * added list, smart tags, search results, a letter-indexed tag tree, or typed text. All picks
 * funnel into addSelectedTag, addNewTag or removeSelectedTag, which keep selectedTags, the
 * added-tags flow and the tree check marks in step, while the update*State helpers mirror each
 * change onto the views in the other sections. onCreate must run first, because every view getter
 * needs the inflated layout. Data arrives from netRepository in fetchData and from activity-scoped
 * view models, and saving hands selectedTags to addTagsResult.
 */
package com.obnevio.eldaren.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTag
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.SolviraEditTagAdapter
import com.obnevio.eldaren.adapter.TagTreeAdapter
import com.obnevio.eldaren.bean.SolviraPageBean
import com.obnevio.eldaren.bean.LabelItemBean
import com.obnevio.eldaren.fragment.SolviraTagFragment
import com.obnevio.eldaren.fragment.NewTagDialogFragment
import com.obnevio.eldaren.http.ApiScopeHolder
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository
import com.obnevio.eldaren.tab.MainViewModel
import app.config.ConfigManager as ConfigurationManager
import app.util.AppUtils
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.TagInputFilter
import com.obnevio.eldaren.viewmodel.SolviraTagSearchViewModel
import com.obnevio.eldaren.viewmodel.SolviraTagViewModel
import com.obnevio.eldaren.widget.SolviraTagTextView
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import com.obnevio.eldaren.widget.tree.TreeIndentConfig
import com.obnevio.eldaren.widget.tree.TreeItemListener
import com.obnevio.eldaren.widget.tree.TreeLayoutProvider
import com.obnevio.eldaren.widget.tree.TreeNode
import display.DisplayUtils
import kotlinx.coroutines.launch
import eldaren.model.SolviraTreeNode
import ui.DisplayUtil as ScreenUtils

/**
 * Stateless entry point; all state lives in each InnerDialog it creates.
 */
object SolviraEditTagController {

    /**
     * Builds and shows a dialog and returns it, so callers can reach its public members. A null
     * solvira, or one marked as a new collection, makes fetchData take its selections from
     * currentAddedTags instead of the server.
     */
    fun show(
        activity: AppCompatActivity, netRepository: SolviraOperateNetRepository,
        solvira: Solvira? = null,
        currentAddedTags: ArrayList<SolviraTagRecord>? = null,
        addTagsResult: (ArrayList<SolviraTagRecord>) -> Unit
    ): InnerDialog {

        val dialog =
            InnerDialog(
                activity,
                netRepository,
                solvira,
                currentAddedTags,
                addTagsResult
            )
        // Showing the dialog runs onCreate, which inflates the layout, so the view getters of the
        // returned dialog can be used from here on.
        dialog.show()
        return dialog
    }

    /**
     * A dialog holding the current tag selection. Its final list is only delivered through
     * addTagsResult when the save button is pressed; cancel dismisses without calling it.
     */
    class InnerDialog(
        val activity: AppCompatActivity,
        private val netRepository: SolviraOperateNetRepository,
        val solvira: Solvira?,
        val currentAddedTags: ArrayList<SolviraTagRecord>?,
        private val addTagsResult: (ArrayList<SolviraTagRecord>) -> Unit
    ) : Dialog(activity, R.style.SuperNoteFontStyleBottomDialog) {
        /**
         * Each getter below looks its view up again on every access, and the !! turns a missing
         * view into a NullPointerException, so none may be used before setContentView in onCreate.
         */
        private val tv_cancel get() = findViewById<View>(R.id.tv_cancel)!!
        private val tv_save get() = findViewById<View>(R.id.tv_save)!!
        private val et_input_tag get() = findViewById<android.widget.EditText>(R.id.et_input_tag)!!
        private val iv_clear_text get() = findViewById<View>(R.id.iv_clear_text)!!
        private val nested_added_tags get() = findViewById<com.obnevio.eldaren.widget.MaxHeightNeNestedScrollView>(R.id.nested_added_tags)!!
        private val flow_added_tags get() = findViewById<FlowLayout>(R.id.flow_added_tags)!!
        private val tv_smart_tags_title get() = findViewById<View>(R.id.tv_smart_tags_title)!!
        private val flow_smart_tags get() = findViewById<FlowLayout>(R.id.flow_smart_tags)!!
        private val tv_recently_tags_title get() = findViewById<View>(R.id.tv_recently_tags_title)!!
        private val rv_recently_tags get() = findViewById<RecyclerView>(R.id.rv_recently_tags)!!
        private val nsv_my_tags get() = findViewById<NestedScrollView>(R.id.nsv_my_tags)!!
        private val tv_my_tags_title get() = findViewById<View>(R.id.tv_my_tags_title)!!
        private val rv_label get() = findViewById<RecyclerView>(R.id.rv_label)!!
        private val side_bar get() = findViewById<com.obnevio.eldaren.widget.DLSideBar>(R.id.side_bar)!!
        private val rv_search_result_tags get() = findViewById<RecyclerView>(R.id.rv_search_result_tags)!!
        private val tv_empty_search_result get() = findViewById<View>(R.id.tv_empty_search_result)!!

        companion object {
            /**
             * Read once, when the class is first loaded, with 0.2 as the default; casting to
             * Number accepts any numeric config type. For example, a 2000px tall screen with 0.2
             * caps the added-tags area at 400px in fetchData.
             */
            private val maxHeightRatio: Double =
                (ConfigurationManager.getInstance().getConfig("added_tag_max_height_percent", 0.2) as Number).toDouble()
        }

        // The view models are observed through this owner: its lifecycle follows the activity's
        // until the dialog is dismissed, which ends it and so drops its observers.
        private val dialogLifecycle = TagDialogLifecycle(activity)

        /**
         * These three are taken from ViewModelProvider(activity), so they are activity-scoped and
         * shared with anything else in that activity that asks for the same classes.
         */
        private var searchViewModel: SolviraTagSearchViewModel? = null
        private var tagViewModel: SolviraTagViewModel? = null
        private var mainViewModel: MainViewModel? = null
        var searchAdapter: SolviraEditTagAdapter? = null
            private set
        /**
         * Last page delivered by the search observer; loadMoreSearchResults reads hasMore from it
         * and does nothing while it is still null.
         */
        private var searchPage: SolviraPageBean<SolviraRelationNode>? = null
        /**
         * Gate against overlapping page requests: set before each search request and cleared when
         * a page has been applied.
         */
        private var isLoadingMore: Boolean = false

        /**
         * Filled only by showSmartTags. While it is empty, updateSmartTagState returns at once, so
         * the smart flow is never touched.
         */
        private val smartTags: ArrayList<String>
                by lazy { arrayListOf<String>() }
        /**
         * Names of smart tags currently picked; the save handler uses it only to decide whether to
         * send the tracking event.
         */
        internal val selectedSmartTags: ArrayList<String>
                by lazy { arrayListOf<String>() }
        /**
         * Backing list handed to the search adapter in setupSearchList; loadMoreSearchResults
         * compares the last visible row against its size.
         */
        val searchResults = arrayListOf<SolviraRelationNode>()

        /**
         * The working selection. It is given to every SolviraEditTagAdapter and passed as is to
         * addTagsResult on save. Entries are compared by fullName, or by the abbreviated
         * simpleName form, never by guid.
         */
        val selectedTags: ArrayList<SolviraTagRecord>
                by lazy { arrayListOf<SolviraTagRecord>() }

        // Tree indents: 17dp a level, capped so a row keeps 88dp for its name.
        private val smartTagCallback by lazy {
            object : TreeIndentConfig {
                /**
                 * Upper bound of a row's indent: the screen width minus 13dp.
                 */
                override fun getMaxPadding(): Int = activity.resources.displayMetrics.widthPixels - DisplayUtils.dpToPx(13)

                override fun getMinPadding(): Int = DisplayUtils.dpToPx(60) + DisplayUtils.dpToPx(28)

                /**
                 * Passed unchanged to TagTreeAdapter, which decides how levels map to indents.
                 */
                override fun getLevelOffset(): Int = 1

                override fun getIndentWidth(): Int = DisplayUtils.dpToPx(17)
            }
        }

        /**
         * Set to false after the first top-trees delivery, so later reloads keep the user's scroll
         * position.
         */
        private var scrollToTopOnLoad = true

        /**
         * Select mode makes tree rows report check changes through setOnItemCheckedListener, which
         * setupListeners wires into the selection.
         */
        private val labelAdapter: TagTreeAdapter by lazy {
            TagTreeAdapter(smartTagCallback).apply {
                isSelectMode = true
            }
        }

        // 让定位到的标签闪烁几次
        private var autoScroller = object : Runnable {
            // Each run toggles the highlight at position: on at times 0 and 2, off at 1 and 3. At
            // times 4 it stops, so a full cycle ends with the row unhighlighted after about 2.6s
            // of 650ms steps.
            private val maxTimes = 4
            private var position = -1
            private var times = 0

            fun updateTimes(i: Int) {
                times = i
            }

            fun updatePosition(i: Int) {
                position = i
            }

            fun currentPosition() = position


            // Runs on rv_label's message queue; scrollLabelTo resets position and times before
            // posting it.
            override fun run() {
                if (times >= maxTimes) return
                labelAdapter.updateHitState(position, times % 2 == 0)
                AppUtils.logDebug(SolviraTagFragment.TAG + ", run: time = $times")
                times++
                if (position == -1) return
                // Re-posts itself until maxTimes is reached; a position of -1 stops it after one
                // pass.
                rv_label.postDelayed(this, 650)
            }
        }

        /**
         * Null and empty lists both hide the section along with its title. Otherwise the list gets
         * an adapter built with isRecently = true, so its clicks are mirrored onto the search
         * list.
         */
        private fun showRecentTags(initTags: ArrayList<SolviraRelationNode>?) {
            if (initTags.isNullOrEmpty()) {
                rv_recently_tags.visibility = View.GONE
                tv_recently_tags_title.visibility = View.GONE
            } else {
                setupTagList(rv_recently_tags, initTags, true)
                rv_recently_tags.visibility = View.VISIBLE
                tv_recently_tags_title.visibility = View.VISIBLE
            }
        }

        /**
         * Appends to smartTags rather than replacing it, then rebuilds one view per entry. A
         * second call would therefore show the old names again next to the new ones.
         */
        private fun showSmartTags(initTags: ArrayList<String>?) {
            smartTags.addAll(initTags ?: arrayListOf())
            if (smartTags.isEmpty()) {
                hideSmartTags()
                return
            } else {
                // Clearing first keeps the flow from holding two views for the same name when the
                // method runs again.
                flow_smart_tags.removeAllViews()
                EldarenTracker.trackAitag("aitag_show")
                smartTags.forEach { fullTagName ->
                    val tagTextView = SolviraTagTextView(activity)
                    // Starts as 3 when the name already matches a selected tag. Tapping a smart
                    // tag selects it and calls updateSmartTagState with 3 only, so this path
                    // never unselects.
                    tagTextView.setTag(
                        fullTagName, if (findSelectedTagByName(fullTagName) != null) 3 else 2
                    ) { text, type ->
                        addSelectedTag(text)
                        // The smart view passes 3 here because this callback is its select path;
                        // unselecting goes through the added-tag view in addTagView.
                        updateSmartTagState(3, smartTag = fullTagName)
                        updateRecentTagState(3, tagRecord = text)
                        updateSearchTagState(3, text)
                    }
                    // A null position appends the view at the end, keeping the order the server
                    // sent.
                    insertTagView(flow_smart_tags, null, tagTextView)
                }
            }
        }

        /**
         * Marks each result as 3 (selected) or 2 (unselected) against selectedTags before the
         * adapter first binds them, then keeps the adapter for the search observer.
         */
        private fun setupSearchList() {
            searchResults.forEach {
                it.state = if (isNodeSelected(it)) 3 else 2
            }
            searchAdapter = setupTagList(rv_search_result_tags, searchResults, false)
            rv_search_result_tags.adapter = searchAdapter
        }

        /**
         * True when any selected record's matchesNode accepts this node; that same rule sets the 3
         * or 2 state in all three list setups.
         */
        private fun isNodeSelected(it: SolviraRelationNode) =
            selectedTags.any { tag -> tag.matchesNode(it) }

        /**
         * The tree gets a plain vertical layout manager; syncLabelScroll and scrollLabelToPosition
         * cast it back to LinearLayoutManager.
         */
        private fun setupLabelList() {
            rv_label.layoutManager = LinearLayoutManager(rv_label.context)
            rv_label.adapter = labelAdapter
        }

        /**
         * Wires every interactive view. It must run after setContentView, because each view getter
         * throws without the layout.
         */
        private fun setupListeners() {
            tv_cancel.setOnClickListener { dismiss() }

            et_input_tag.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Every edit starts a fresh search, and isLoadingMore stays true until its first
                // page is applied. Non-empty text switches to search mode: the clear button and
                // results are shown, and the recent list and tree are hidden. Empty text reverses
                // this.
                override fun afterTextChanged(s: Editable?) {
                    isLoadingMore = true
                    searchViewModel?.search(s.toString(), false)
                    val isEmpty = s == null || s.isEmpty()
                    iv_clear_text.visibility = if (!isEmpty) View.VISIBLE else View.GONE
                    rv_search_result_tags.visibility = if (!isEmpty) View.VISIBLE else View.GONE
                    rv_recently_tags.visibility = if (isEmpty) View.VISIBLE else View.GONE
                    tv_recently_tags_title.visibility = if (isEmpty) View.VISIBLE else View.GONE
                    nsv_my_tags.visibility = if (isEmpty) View.VISIBLE else View.GONE
                }
            })

            // Limits input to 20 under TagInputFilter's own counting.
            et_input_tag.filters = arrayOf(TagInputFilter(20))
            // Asks the keyboard for a Done key, which the listener below treats like Enter.
            et_input_tag.imeOptions = EditorInfo.IME_ACTION_DONE
            // Either a hardware Enter or the Done action adds the trimmed text as a new tag. Blank
            // text returns false so the default action runs. Clearing the field first also fires
            // afterTextChanged with empty text, which returns the dialog to browse mode.
            et_input_tag.setOnEditorActionListener { v, actionId, event ->
                if ((event?.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    val trimText = et_input_tag.text.toString().trim()
                    if (trimText.isNotEmpty()) {
                        et_input_tag.setText("")
                        addNewTag(trimText)
                        // Passes the typed text as a name, so recent-list views are matched by
                        // fullName even though no record exists for them.
                        updateRecentTagState(3, smartView = trimText)
                        updateSmartTagState(3, smartTag = trimText)
                        return@setOnEditorActionListener true
                    }
                }
                return@setOnEditorActionListener false
            }

            iv_clear_text.setOnClickListener { et_input_tag.setText("") }

            // The callback receives selectedTags itself, not a copy, and the dialog is dismissed
            // right after.
            tv_save.setOnClickListener {
                addTagsResult.invoke(selectedTags)
                if (selectedSmartTags.isNotEmpty()) {
                    EldarenTracker.trackAitag("aitag_choose_save")
                }
                dismiss()
            }

            // Every scroll state change, including the end of a fling, checks whether the bottom
            // of the list has been reached.
            rv_search_result_tags.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    loadMoreSearchResults()
                }
            })

            // Tree row taps toggle the selection: a name not yet selected is added, and one
            // already selected is removed.
            labelAdapter.setItemListener(object : TreeItemListener<SolviraTreeNode> {
                override fun onChildClick(
                    view: View, data: TreeNode<SolviraTreeNode>, position: Int
                ) {
                    // buildTagRecord makes a new guid on each call, so the lookup below must go by
                    // fullName.
                    val tagRecord = buildTagRecord(data)
                    if (findSelectedTagByName(tagRecord.fullName) == null) {
                        // 当前的记录未选中，需要选中
                        addSelectedTag(tagRecord)
                    } else {
                        //当前需要取消选中
                        removeSelectedTag(tagRecord)
                    }
                }

                override fun onScrollStart() {
                }

                override fun onScrollEnd() {
                }

                override fun onChildLongClick(
                    view: View, data: TreeNode<SolviraTreeNode>, position: Int
                ) {
                }
            })

            // Checkbox changes follow the box's own new state rather than looking the name up,
            // unlike a row tap.
            labelAdapter.setOnItemCheckedListener { data, isChecked ->
                val tagRecord = buildTagRecord(data)
                if (isChecked) {
                    addSelectedTag(tagRecord)
                } else {
                    removeSelectedTag(tagRecord)
                }
            }

            // Keeps the side bar letter on the first fully visible tree row while rv_label scrolls
            // itself.
            rv_label.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    syncLabelScroll()
                }
            })

            // The tree sits inside nsv_my_tags, so the outer scroll offset is turned into a row
            // index, assuming all rows have equal height. With scrollY 1000, title bottom 200,
            // 16dp as 48px and 120px rows, the position is (1000-200-48)/120 = 6. The side bar's
            // top margin tracks the same offset, clamped at 0, so it stays in view.
            nsv_my_tags.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int
                ) {
                    if (labelAdapter.itemCount == 0) return
                    val itemHeight = (rv_label.bottom - rv_label.top) / labelAdapter.itemCount
                    if (itemHeight == 0) return
                    val scrollViewHeight = nsv_my_tags.bottom - nsv_my_tags.top
                    val position =
                        ((scrollY - tv_my_tags_title.bottom) - DisplayUtils.dpToPx(16)) / itemHeight
                    AppUtils.logDebug("setOnScrollChangeListener labelAdapter.itemCount=${labelAdapter.itemCount} rv_label.top=${rv_label.top} rv_label.bottom=${rv_label.bottom}  itemHeight=$itemHeight  scrollPosition=$position  scrollViewHeight=$scrollViewHeight  scrollY=$scrollY")
                    // A computed position of 0 makes syncLabelScroll read the first visible row
                    // instead.
                    syncLabelScroll(position)
                    side_bar.apply {
                        val p = layoutParams as ConstraintLayout.LayoutParams
                        val margin = (scrollY - tv_my_tags_title.bottom) - DisplayUtils.dpToPx(16)
                        p.topMargin = if (margin < 0) 0 else margin
                        layoutParams = p
                    }
                }
            })

            // Inverse of the scroll formula above. For a letter at position 6, with 120px rows, a
            // title bottom of 200 and 48px for 16dp, scrollY is set to 6*120+200+48 = 968.
            side_bar.setOnTouchingDownLetterChangedListener {
                val position = labelAdapter.findPositionByLetter(it)
                if (labelAdapter.itemCount == 0) return@setOnTouchingDownLetterChangedListener
                val itemHeight = (rv_label.bottom - rv_label.top) / labelAdapter.itemCount
                nsv_my_tags.scrollY = itemHeight * position + tv_my_tags_title.bottom + DisplayUtils.dpToPx(16)
                AppUtils.logDebug("setOnTouchingLetterChangedListener position=$position")
            }
        }

        /**
         * Exposes the repository to code holding the dialog.
         */
        fun getNetRepository(): SolviraOperateNetRepository {
            return netRepository
        }

        /**
         * Every observer is bound to dialogLifecycle, so none outlives the dialog even though the
         * view models outlive it.
         */
        private fun observeViewModels() {
            tagViewModel =
                ViewModelProvider(activity).get(SolviraTagViewModel::class.java)
            mainViewModel =
                ViewModelProvider(activity).get(MainViewModel::class.java)

            // A null tree is shown as empty rather than skipped.
            tagViewModel?.tagTreeLiveData?.observe(
                dialogLifecycle, Observer { tagTree ->
                    labelAdapter.setNodes(tagTree.orEmpty())
                }
            )

            // The side bar takes strings, so each letter is converted. The letter is then
            // re-synced because the set of selectable letters may have changed.
            tagViewModel?.letterLiveData?.observe(dialogLifecycle, Observer<List<Char>> {
                side_bar.setSelectableChars(
                    ArrayList<String>(it.map { char -> char.toString() }).toTypedArray()
                )
                syncLabelScroll()
            })
            // the top tag trees go first in the list, as in the other tag dialog
            tagViewModel?.topTreesLiveData?.observe(
                dialogLifecycle, Observer { pinyins ->
                    labelAdapter.setNodesUnselectedFirst(pinyins.orEmpty())
                    // Only the first delivery scrolls the tree and side bar to the top.
                    if (scrollToTopOnLoad) {
                        scrollLabelToPosition(0)
                        updateSideBarLetter(0)
                        scrollToTopOnLoad = false
                    }
                }
            )

            // after a tag is created both trees are loaded again
            tagViewModel?.successLiveData?.observe(
                dialogLifecycle, Observer {
                    // A successful tag creation triggers both reloads, whose results arrive
                    // through the tree observers above.
                    tagViewModel?.launchLoadSecondary()
                    tagViewModel?.launchLoadTertiary()
                }
            )

            // A located tag is scrolled to and then flashed by autoScroller.
            tagViewModel?.selectedIndexLiveData
                ?.observe(
                    dialogLifecycle, Observer { position ->
                        AppUtils.logDebug("initObserve: location position = $position")
                        scrollLabelToPosition(position)
                        scrollLabelTo(position)
                    }
                )
            tagViewModel?.observeTagChanges(dialogLifecycle)

            tagViewModel?.positionLiveData?.observe(
                dialogLifecycle, Observer { position ->
                    scrollLabelToPosition(position)
                }
            )

            // The event is reset to false after handling, because LiveData delivers its last value
            // to new observers and the dialog would open again on every subscription.
            mainViewModel?.createTagEvent()
                ?.observe(dialogLifecycle, Observer { create ->
                    if (create) {
                        // An empty TreeNode with isChild false means a new top-level tag.
                        showNewTagDialog(TreeNode(), false)
                        mainViewModel?.createTagEvent()?.value = false
                    }
                })

            tagViewModel?.responseLiveData
                ?.observe(dialogLifecycle, Observer { })
        }

        /**
         * Page results are applied straight to the search adapter's data. If searchAdapter is null
         * the result is dropped, which is why onCreate calls setupSearchList first.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun initSearchViewModel() {
            searchViewModel =
                ViewModelProvider(activity).get(SolviraTagSearchViewModel::class.java)
            searchViewModel?.resultLiveData?.observe(dialogLifecycle, Observer { data ->
                searchAdapter?.let {
                    // Stored before applying, so the next loadMoreSearchResults sees this page's
                    // hasMore.
                    searchPage = data
                    // 如果第一页，先清空数据
                    if (data.isFirstPage()) {
                        // A first page replaces everything: the old rows are removed, and the
                        // empty-result view is shown only when this page has no data.
                        val removedCount = it.data.size
                        it.data.clear()
                        it.notifyItemRangeRemoved(0, removedCount)
                        tv_empty_search_result.visibility =
                            if (data.datas.isNullOrEmpty()) View.VISIBLE else View.GONE
                    }
                    // Only the appended range is announced. With 20 rows held and 10 arriving,
                    // this is notifyItemRangeInserted(20, 10).
                    val oldSize = it.data.size
                    data.datas?.forEach { tag ->
                        tag.state = if (isNodeSelected(tag)) 3 else 2
                    }
                    val list = it.data
                    list.addAll(data.datas ?: arrayListOf())
                    it.notifyItemRangeInserted(oldSize, it.data.size - oldSize)
                    isLoadingMore = false
                    // After a first page, a load-more check runs right away, so a page short
                    // enough to be fully visible still fetches the next one.
                    if (data.isFirstPage()) {
                        loadMoreSearchResults()
                    }
                }
            })
        }

        /**
         * Order matters: layout, window and listeners first; the search adapter before its view
         * model observer; observers before fetchData starts filling views.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_collection_edit_tag)
            setupWindow()
            setupListeners()
            setupSearchList()
            setupLabelList()
            dialogLifecycle.follow()
            initSearchViewModel()
            observeViewModels()
            fetchData()
        }

        override fun onStop() {
            super.onStop()
            dialogLifecycle.end()
        }

        /** Dims what lies behind the dialog, as the other tag dialog on this layout does. */
        private fun setupWindow() {
            // Applies the half-transparent dialog background color through the shared utility.
            ui.DialogWindowUtil.setWindowColor(this, R.color.penkit_dialog_bg_half_transparent)
        }

        /**
         * Caps the added-tags area at maxHeightRatio of the screen height, then loads on the
         * activity's lifecycleScope. That scope is cancelled when the activity is destroyed, not
         * when this dialog closes.
         */
        private fun fetchData() {
            nested_added_tags.setMaxHeight(
                (activity.resources.displayMetrics.heightPixels * maxHeightRatio).toFloat()
            )
            EldarenNetLoadingUtil.show(activity)
            activity.lifecycleScope.launch {
                // A missing or local solvira has no server tag data. Selections come from
                // currentAddedTags, and smart tags stay hidden.
                // a new collection is not on the server yet
                if (solvira == null || solvira.isNewCollection) {
                    ApiScopeHolder.getScope()
                    val nodesResp = netRepository.getNewlyAddedTags()
                    // For a new collection, the selection comes only from the caller, while the
                    // recent list still comes from the server.
                    addSelectedTags(currentAddedTags)
                    showRecentTags(nodesResp.data?.newlyAddedTags)
                    hideSmartTags()
                } else {
                    ApiScopeHolder.getScope()
                    // An existing collection is looked up by guid; its response supplies selected,
                    // recent and smart tags together.
                    val nodesResp = netRepository.getCollectionTags(solvira.guid)
                    addSelectedTags(nodesResp.data?.selectedTags)
                    showRecentTags(nodesResp.data?.newlyAddedTags)
                    showSmartTags(nodesResp.data?.smartTags)
                }
                // Runs after either branch has filled the views.
                EldarenNetLoadingUtil.dismiss(activity)
            }
        }


        /**
         * Shared setup for the recent and search lists. A tap reporting 2 removes the tag and 3
         * adds it, and the change is mirrored onto the smart flow and the other list. With
         * isRecently true, a tap in the recent list updates the search list; otherwise the search
         * list updates the recent list.
         */
        private fun setupTagList(
            recyclerView: RecyclerView,
            nodes: ArrayList<SolviraRelationNode>,
            isRecently: Boolean
        ): SolviraEditTagAdapter {
            recyclerView.layoutManager = LinearLayoutManager(activity)
            // A new divider decoration is added on every call to this list.
            recyclerView.addItemDecoration(
                Api21ItemDivider(
                    0,
                    1,
                    ScreenUtils.dp2Px(activity, 12)
                )
            )
            nodes.forEach {
                it.state = if (isNodeSelected(it)) 3 else 2
            }
            val adapter = SolviraEditTagAdapter(activity, selectedTags, nodes) { tag, selected ->
                tag?.markUserSelected(true)
                when (selected) {
                    2 -> {
                        // 取消选择
                        removeSelectedTag(tag)
                    }
                    3 -> {
                        // 选择
                        addSelectedTag(tag)
                    }
                }
                // 同时更新智能标签，以及搜索结果或最近添加的标签view状态
                updateSmartTagState(selected, tagRecord = tag)
                if (isRecently) {
                    updateSearchTagState(selected, tagRecord = tag)
                } else {
                    updateRecentTagState(selected, tagRecord = tag)
                }
            }
            recyclerView.adapter = adapter
            return adapter
        }

        /**
         * Appends without checking for duplicates. Visibility follows the given list only, and
         * each tag's view goes at the end while its tree row is checked.
         */
        private fun addSelectedTags(preLoadlLst: ArrayList<SolviraTagRecord>?) {
            selectedTags.addAll(preLoadlLst ?: arrayListOf())
            nested_added_tags.visibility =
                if (preLoadlLst.isNullOrEmpty()) View.GONE else View.VISIBLE
            preLoadlLst?.forEach { addTagView(it) }
        }

        /**
         * The three accessors below let other classes in the module reach private state.
         */
        internal fun getTagViewModel() = tagViewModel

        internal fun getLabelAdapterOf() = labelAdapter

        internal fun refreshRecentTagStatesOf() = refreshRecentTagStates()

        /**
         * Recomputes every recent row's 3 or 2 state from selectedTags and rebinds the whole list;
         * the tree updates call it after each check change.
         */
        @SuppressLint("NotifyDataSetChanged")
        private fun refreshRecentTagStates() {
            (rv_recently_tags.adapter as? SolviraEditTagAdapter)?.apply {
                data.forEach {
                    it.state = if (isNodeSelected(it)) 3 else 2
                }
            }
            (rv_recently_tags.adapter as? SolviraEditTagAdapter)?.notifyDataSetChanged()
        }

        /**
         * Either a record or a bare name can drive the lookup; updateTagViewsState applies both
         * when both are given.
         */
        internal fun updateRecentTagState(
            changeState: Int,
            tagRecord: SolviraTagRecord? = null,
            smartView: String? = null
        ) {
            updateTagViewsState(rv_recently_tags as ViewGroup, changeState, tagRecord, smartView)
        }

        fun updateSearchTagState(
            highListState: Int,
            tagRecord: SolviraTagRecord?
        ) {
            updateTagViewsState(rv_search_result_tags as ViewGroup, highListState, tagRecord, null)
        }


        /**
         * Updates the smart views, then records the name in selectedSmartTags when it is one of
         * smartTags. The record's fullName wins over smartTag, and any state other than 3 removes
         * the name.
         */
        private fun updateSmartTagState(
            newState: Int,
            tagRecord: SolviraTagRecord? = null,
            smartTag: String? = null
        ) {
            if (smartTags.isEmpty()) return

            updateTagViewsState(flow_smart_tags as ViewGroup, newState, tagRecord, smartTag)

            val smartTagName = tagRecord?.fullName ?: smartTag
            if (smartTags.contains(smartTagName)) {
                if (newState == 3) {
                    selectedSmartTags.add(smartTagName!!)
                    AppUtils.logDebug("\u3010\u667a\u80fd\u6807\u7b7e\u3011\u6dfb\u52a0\uff1a$smartTagName")
                } else {
                    selectedSmartTags.remove(smartTagName)
                    AppUtils.logDebug("\u3010\u667a\u80fd\u6807\u7b7e\u3011\u79fb\u9664\uff1a$smartTagName")
                }
            }
        }


        /**
         * The 50ms delay lets the list lay out the new rows before checking whether the last row
         * is fully visible. A request goes out only when there is a next page and no request is in
         * flight.
         */
        private fun loadMoreSearchResults() {
            if (isLoadingMore) return
            searchPage?.apply {
                if (hasMore()) {
                    rv_search_result_tags?.postDelayed({
                        (rv_search_result_tags.layoutManager as LinearLayoutManager).apply {
                            if (searchResults.size > 0 && findLastCompletelyVisibleItemPosition() == searchResults.size - 1) {
                                isLoadingMore = true
                                searchViewModel?.searchCurrent(false)
                            }
                        }
                    }, 50)
                }
            }
        }

        /**
         * Only direct children that are SolviraTagTextView are matched, by fullName in both cases.
         */
        private fun updateTagViewsState(
            parentView: ViewGroup,
            highListState: Int,
            tagRecord: SolviraTagRecord? = null,
            smartTag: String? = null
        ) {
            tagRecord?.apply {
                findTagViewsByRecord(parentView, this).forEach { it.applyState(highListState) }
            }
            smartTag?.apply {
                findTagViewsByName(parentView, this).forEach { it.applyState(highListState) }
            }
        }

        /**
         * findSelectedTag also matches abbreviated names, so a tag already covered by an
         * abbreviation is not added again. New views go to index 0, putting the newest tag first.
         */
        fun addSelectedTag(tag: SolviraTagRecord?) {
            tag?.apply {
                if (findSelectedTag(this) == null) {
                    selectedTags.add(this)
                    addTagView(this, 0)
                }
            }
        }

        /**
         * isChild picks child or sibling insertion. The only caller shown passes an empty node and
         * false.
         */
        private fun showNewTagDialog(data: TreeNode<SolviraTreeNode>, isChild: Boolean) {
            val dialog = NewTagDialogFragment.newInstance(isChild)
            dialog.resultListener = { emoji: String, name: String, _: Int ->
                if (isChild) {
                    tagViewModel?.addChildNode(data, emoji, name, labelAdapter)
                } else {
                    tagViewModel?.addSiblingNode(data, emoji, name, labelAdapter)
                }
            }
            dialog.show(activity.supportFragmentManager, "")
        }


        @SuppressLint("NotifyDataSetChanged")
        fun removeSelectedTag(tag: SolviraTagRecord?) {
            // Example: a selected simpleName "Work/.../Q3" splits into "Work" and "Q3", so a tag
            // with fullName "Work/Projects/Q3" matches. singleOrNull removes a record only when
            // exactly one selected entry matches; with none or several, selectedTags stays as it
            // is.
            if (tag == null || selectedTags.isEmpty()) return
            // 缩略名（如 A/.../B）按前缀和后缀匹配
            selectedTags.singleOrNull { selected ->
                (selected.fullName == tag.fullName)
                        || ((selected.simpleName != selected.fullName)
                    && selected.simpleName.contains("/.../")
                    && try {
                        val parts = selected.simpleName.split("/.../")
                        tag.fullName.startsWith(parts[0]) && tag.fullName.endsWith(parts[1])
                    } catch (e: Exception) {
                        false
                    })
            }?.run {
                selectedTags.remove(this)
                kotlin.runCatching {
                    updateTreeSelectState(tag, false)
                }.onFailure {
                    AppUtils.logDebug("updateSelectState ${it.message}")
                }
            }
            // Views are removed by fullName whether or not a record was removed above, and the
            // area hides once the selection is empty.
            findTagViewsByRecord(flow_added_tags, tag).forEach {
                flow_added_tags.removeView(it)
            }
            nested_added_tags.visibility =
                if (selectedTags.isNotEmpty()) View.VISIBLE else View.GONE
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun updateTreeSelectState(tag: SolviraTagRecord, newState: Boolean) {
            labelAdapter.nodes.forEach { node ->
                val nodeTitle = node.data?.nodeTitle()
                if (!nodeTitle.isNullOrEmpty() && !tag.fullName.contains("/")) {
                    if (tag.fullName == (node.data?.nodeTitle() ?: "")) {
                        node.isChecked = newState
                        labelAdapter.notifyDataSetChanged()
                        refreshRecentTagStates()
                    }
                }
                if (node.isChecked && buildTagRecord(node).fullName == tag.fullName) {
                    node.isChecked = newState
                    labelAdapter.notifyDataSetChanged()
                    refreshRecentTagStates()
                }

                // 按完整路径逐级向下查找匹配的子节点
                var children = ArrayList(node.children)
                val stringBuilder = StringBuilder(node.data?.nodeTitle() ?: "")
                stringBuilder.append("/")
                // Example: "A/B/C" under node "A" builds "A/", tries "A/B", and descends into B
                // because "A/B/C" starts with it; then "A/B/C" matches child C. A sibling that
                // fails is trimmed off the builder and the next one is tried.
                if (tag.fullName.startsWith(stringBuilder.toString())) {
                    var found = false
                    var descended = false
                    while (children.size > 0) {
                        for (child in children) {
                            val title = child.data?.nodeTitle() ?: ""
                            stringBuilder.append(title)
                            if (tag.fullName == stringBuilder.toString()) {
                                child.isChecked = newState
                                labelAdapter.notifyDataSetChanged()
                                refreshRecentTagStates()
                                descended = false
                                found = true
                                break
                            }
                            if (!tag.fullName.startsWith(stringBuilder.toString()) || child.children.size <= 0) {
                                try {
                                    stringBuilder.delete(stringBuilder.length - title.length, stringBuilder.length)
                                } catch (e: Exception) {
                                }
                                found = false
                                descended = false
                                continue
                            }
                            stringBuilder.append("/")
                            children = ArrayList(child.children)
                            found = false
                            descended = true
                            break
                        }
                        if (found) break
                        // When no child on a level leads further, the list is cleared and the walk
                        // ends.
                        if (!descended) children.clear()
                    }
                }

                // 缩略名（如 A/.../B）按前缀和后缀查找匹配的子节点
                var abbreviatedChildren = ArrayList(node.children)
                val abbreviatedBuilder = StringBuilder(node.data?.nodeTitle() ?: "")
                abbreviatedBuilder.append("/")
                // Only abbreviated simpleNames whose first segment is this node's title are
                // walked.
                if ((tag.simpleName != tag.fullName) && tag.simpleName.contains("/.../")) {
                    if (tag.simpleName.startsWith(abbreviatedBuilder.toString())) {
                        val parts = tag.simpleName.split("/.../")
                        val prefix = parts[0]
                        val suffix = parts[1]
                        var found = false
                        var descended = false
                        while (abbreviatedChildren.size > 0) {
                            for (child in abbreviatedChildren) {
                                val title = child.data?.nodeTitle() ?: ""
                                abbreviatedBuilder.append(title)
                                // Example: for "A/.../D", the builder "A/B/D" starts with "A" and
                                // ends with "D", so D is checked. A match does not stop the scan
                                // of its siblings.
                                if (abbreviatedBuilder.startsWith(prefix) && abbreviatedBuilder.endsWith(suffix)) {
                                    child.isChecked = newState
                                    labelAdapter.notifyDataSetChanged()
                                    refreshRecentTagStates()
                                    found = true
                                } else {
                                    // A non-matching child that has children is descended into at
                                    // once, so later siblings on that level are not visited.
                                    if (child.children.size > 0) {
                                        abbreviatedBuilder.append("/")
                                        abbreviatedChildren = ArrayList(child.children)
                                        found = false
                                        descended = true
                                        break
                                    }
                                    found = false
                                }
                                try {
                                    abbreviatedBuilder.delete(
                                        abbreviatedBuilder.length - title.length,
                                        abbreviatedBuilder.length
                                    )
                                } catch (e: Exception) {
                                }
                                descended = false
                            }
                            if (found) break
                            if (!descended) abbreviatedChildren.clear()
                        }
                    }
                }
            }
        }

        /**
         * A name already covered by a selected tag, exactly or through an abbreviation, is
         * ignored. Otherwise a record with a fresh guid is put first.
         */
        private fun addNewTag(tagFullName: String) {
            //重复校验
            if (findSelectedTagByName(tagFullName) != null) return
            val newTag = SolviraTagRecord(
                com.evernote.Evernote.generateGuid(), tagFullName
            )
            selectedTags.add(newTag)
            addTagView(newTag, 0)
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun addTagView(tagName: SolviraTagRecord, position: Int? = null) {
            if (nested_added_tags.visibility != View.VISIBLE) {
                nested_added_tags.visibility = View.VISIBLE
            }
            val textView =
                SolviraTagTextView(activity).apply {
                    setTag(tagName, 1) { text, type ->
                        removeSelectedTag(tagName)
                        updateSmartTagState(2, tagName)
                        updateRecentTagState(2, tagRecord = tagName)
                        updateSearchTagState(2, tagName)
                    }
                }
            insertTagView(flow_added_tags, position, textView)
            kotlin.runCatching {
                updateTreeSelectState(tagName, true)
            }.onFailure {
                AppUtils.logDebug("updateSelectState ${it.message}")
            }
            //读取树或者我最近添加里面是否有相同的，有的话需要改成选中状态
        }

        /**
         * Every flow view gets a 6dp left margin; a null position appends at the end.
         */
        private fun insertTagView(
            flowLayout: FlowLayout, position: Int?, textView: SolviraTagTextView
        ) {
            val layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(
                ScreenUtils.dp2Px(activity, 6), 0, 0, 0
            )
            flowLayout.addView(
                textView, position ?: flowLayout.childCount, layoutParams
            )
        }

        /**
         * Collects the tag data from the leaf up through its parents, then reverses the list so it
         * reads root first. Nodes whose data is not a LabelItemBean are left out. The leaf's
         * fullName has "/ " collapsed to "/" and is trimmed, so " Work/ Q3 " becomes "Work/Q3".
         */
        private fun buildTagRecord(data: TreeNode<SolviraTreeNode>): SolviraTagRecord {
            val lastTreeItem = (data.data as? LabelItemBean)?.data
            val allData = arrayListOf<SolviraTag?>()
            allData.add(lastTreeItem)
            var parent = data.parent
            while (parent != null) {
                allData.add((parent.data as? LabelItemBean)?.data)
                parent = parent.parent
            }
            allData.reverse()
            val child = SolviraTagRecord(
                com.evernote.Evernote.generateGuid(), ArrayList(allData.filterNotNull())
            )
            // The record carries the row's current check state.
            child.markChecked(data.isChecked)
            child.fullName = (lastTreeItem?.fullName?.replace("/ ", "/") ?: "").trim()
            return child
        }

        /**
         * A position of 0 means "use the first fully visible row", so an explicit 0 also reads the
         * layout.
         */
        private fun syncLabelScroll(positionI: Int = 0) {
            if (positionI == 0) {
                val layoutManager = (rv_label.layoutManager as LinearLayoutManager)
                val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                updateSideBarLetter(position)
            } else {
                updateSideBarLetter(positionI)
            }
        }

        private fun updateSideBarLetter(position: Int) {
            // The section letter for the row comes from the adapter and is shown as the side bar's
            // selected letter.
            val pinyinFirstChild: Char = labelAdapter.getSectionLetter(position)
            AppUtils.logDebug("onScrolled: first char = $pinyinFirstChild  position=$position")
            side_bar.setSelectChar(pinyinFirstChild.toString())
        }

        /**
         * Clears the highlight left by the previous flash, then restarts autoScroller on the new
         * row after 650ms.
         */
        private fun scrollLabelTo(location: Int) {
            labelAdapter.updateHitState(autoScroller.currentPosition(), false)
            autoScroller.updatePosition(location)
            autoScroller.updateTimes(0)
            rv_label.postDelayed(autoScroller, 650)
        }

        /**
         * Hides the section title and the flow together.
         */
        private fun hideSmartTags() {
            tv_smart_tags_title.visibility = View.GONE
            flow_smart_tags.visibility = View.GONE
        }

        /**
         * Negative positions are ignored. A row above or below the visible range is jumped to with
         * offset 0, placing it at the top. A visible row is scrolled by its own top. Example: with
         * rows 10 to 18 visible, row 13 is child 3 and the list scrolls by that child's top.
         */
        private fun scrollLabelToPosition(location: Int) {
            if (location < 0) return
            (rv_label?.layoutManager as? LinearLayoutManager)?.also {
                val firstVisibleItem = it.findFirstVisibleItemPosition()
                val lastVisibleItem = it.findLastVisibleItemPosition()

                if (location <= firstVisibleItem) {
                    it.scrollToPositionWithOffset(
                        location, 0
                    )
                } else if (location <= lastVisibleItem) {
                    val top = rv_label.getChildAt(
                        location - firstVisibleItem
                    ).top
                    rv_label.scrollBy(0, top)
                } else {
                    it.scrollToPositionWithOffset(
                        location, 0
                    )
                }
            }
        }

        /**
         * The sequence is lazy, so children are read when the caller iterates it.
         */
        private fun findTagViewsByName(
            parent: ViewGroup, tagFullName: String
        ): Sequence<SolviraTagTextView> {
            return parent.children.filter {
                (it as? SolviraTagTextView)?.linkedTagRecord?.fullName == tagFullName
            }.map({ it as SolviraTagTextView })
        }

        private fun findTagViewsByRecord(
            parent: ViewGroup, tagRecord: SolviraTagRecord
        ): Sequence<SolviraTagTextView> {
            return parent.children.filter {
                (it as? SolviraTagTextView)?.linkedTagRecord?.fullName == tagRecord.fullName
            }.map({ it as SolviraTagTextView })
        }

        private fun findSelectedTag(compareRecord: SolviraTagRecord): SolviraTagRecord? {
            return findSelectedTagByName(compareRecord.fullName)
        }

        /**
         * Returns the first entry matching by exact fullName or by the prefix and suffix of an
         * abbreviated simpleName. An empty selection gives null.
         */
        private fun findSelectedTagByName(tagFullName: String): SolviraTagRecord? {
            // 缩略名（如 A/.../B）按前缀和后缀匹配
            return selectedTags.firstOrNull { tag ->
                (tag.fullName == tagFullName)
                        || ((tag.simpleName != tag.fullName)
                    && tag.simpleName.contains("/.../")
                    && tagFullName.startsWith(tag.simpleName.split("/.../")[0])
                    && tagFullName.endsWith(tag.simpleName.split("/.../")[1]))
            }
        }
    }

}
