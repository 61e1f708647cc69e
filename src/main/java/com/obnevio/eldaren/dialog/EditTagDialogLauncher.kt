/*
 * Shows a bottom dialog for tagging one or more pictures and saving them as image collections. It
 * keeps one working list of chosen tags, addedTags, in step with every place a tag can be picked:
 * the added-tag chips, the search results, the recently used list, the smart-tag chips and the
 * checkable tag tree. A pick changes addedTags, the chips and the tree through addTagIfAbsent,
 * addTagByName or removeTag. updateSmartTags, updateRecentTags and updateSearchResults then push
 * the same state to the other views: 3 for a tag in addedTags, 2 for one that is not. onCreate
 * must run first, since it wires the listeners, builds the adapters and subscribes to
 * activity-scoped view models through a lifecycle that ends in onStop. Saving waits for each
 * picture's colours through Glide in turn, then launches one save per picture, toasts after the
 * last and dismisses.
 */
package com.obnevio.eldaren.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evernote.Evernote
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTagRecord
import com.evernote.ui.rounded.RoundedImageView
import com.evernote.util.ToastUtils
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.SolviraEditTagAdapter
import com.obnevio.eldaren.adapter.TagTreeAdapter
import com.obnevio.eldaren.bean.SolviraPageBean
import com.obnevio.eldaren.fragment.SolviraTagFragment
import com.obnevio.eldaren.fragment.NewTagDialogFragment
import com.obnevio.eldaren.repository.SolviraSyncService
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository
import com.obnevio.eldaren.tab.MainViewModel
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.TagInputFilter
import com.obnevio.eldaren.viewmodel.SolviraTagSearchViewModel
import com.obnevio.eldaren.viewmodel.SolviraTagViewModel
import com.obnevio.eldaren.widget.DLSideBar
import com.obnevio.eldaren.widget.SolviraTagTextView
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import com.obnevio.eldaren.widget.MaxHeightNeNestedScrollView
import com.obnevio.eldaren.widget.tree.TreeIndentConfig
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.CollectionAction
import eldaren.model.SolviraTreeNode
import bus.RxBus
import app.config.ConfigManager as ConfigurationManager
import broadcast.Broadcaster
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.util.AppUtils
import palette.ColorExtractor
import ui.DialogWindowUtil
import text2.AppUtils2
import java.io.File

/**
 * Builds, shows and returns the tagging dialog in one call.
 */
object EditTagDialogLauncher {
    /**
     * Builds the dialog, shows it and attaches onDismiss wrapped in DialogDismissListener.
     * Dialog.show() runs onCreate on first display, so the returned dialog already has its views,
     * adapters and observers, and callers can use it at once, for example to call setPicPaths.
     */
    fun show(
        activity: AppCompatActivity,
        netRepository: SolviraOperateNetRepository,
        solvira: Solvira?,
        /* Added Tags */
        addedTags: ArrayList<SolviraTagRecord>?,
        picPaths: MutableList<String>,
        addTagsResult: (ArrayList<SolviraTagRecord>) -> Unit,
        onCoverClick: () -> Unit,
        onDismiss: () -> Unit
    ): EditTagDialog {
        val dialog = EditTagDialog(
            activity, netRepository, solvira, addedTags, picPaths, addTagsResult, onCoverClick
        )
        dialog.show()
        dialog.setOnDismissListener(DialogDismissListener(onDismiss))
        return dialog
    }

    /**
     * 添加标签对话框
     *
     * @property addedTagRecords 已添加的标签
     */
    class EditTagDialog(
        val activity: AppCompatActivity,
        val netRepository: SolviraOperateNetRepository,
        val solvira: Solvira?,
        val addedTagRecords: ArrayList<SolviraTagRecord>?,
        val picPaths: MutableList<String>,
        internal val addTagsResult: (ArrayList<SolviraTagRecord>) -> Unit,
        private val onCoverClick: () -> Unit
    ) : Dialog(activity, R.style.SuperNoteFontStyleBottomDialog) {

        // 搜索结果适配器
        var editTagAdapter: SolviraEditTagAdapter? = null
            /**
             * Set only inside the dialog, when onCreate builds the search-result list; it stays
             * null until then.
             */
            private set
        /**
         * Activity-scoped and fetched in onCreate; its loadingLiveData drives ResetTreeObserver.
         */
        private var mainViewModel: MainViewModel? = null

        fun getMainViewModel() = mainViewModel

        /**
         * Obtained through ViewModelProvider(activity), so it is the activity's instance; its
         * resultLiveData feeds PageLoadObserver.
         */
        var searchViewModel: SolviraTagSearchViewModel? = null
        /**
         * Guards loadMoreSearchResults: while it is true, no further page request is posted.
         */
        var isSearching = false
        /**
         * Latest page of search results; loadMoreSearchResults asks for more only when its
         * hasMore() is true, so a null page asks for nothing.
         */
        var relationPage: SolviraPageBean<SolviraRelationNode>? = null

        /**
         * Source list handed to the search-result adapter in onCreate; the adapter holds this same
         * list object.
         */
        val recentTags = ArrayList<SolviraRelationNode>()

        /**
         * Names offered as smart tags; updateSmartTagsView only appends to it, and updateSmartTags
         * does nothing while it is empty.
         */
        private val smartTags by lazy {
            ArrayList<String>()
        }
        /**
         * Smart-tag names currently chosen; updateSmartTags adds a name on state 3 and removes it
         * on any other state, and saving merges these with the added titles.
         */
        internal val selectedSmartTagsList by lazy {
            ArrayList<String>()
        }

        // 标签树中命中节点闪烁提示，最多 4 次
        private val scrollRunnable = object : Runnable {
            private var time = 0
            // -1 means no node is being highlighted; with -1 the runnable does not repost itself.
            var position = -1

            fun setTime(value: Int) {
                time = value
            }

            // Runs with time 0 and 2 turn the hit state on, and runs with 1 and 3 turn it off, so
            // the node ends unhighlighted. Each run reposts after 650 ms, and the fifth call
            // returns at once.
            override fun run() {
                if (time >= 4) return
                treeAdapter.updateHitState(position, time % 2 == 0)
                AppUtils.logInfo(
                    "${SolviraTagFragment.TAG}, run: time = $time",
                )
                time++
                if (position != -1) {
                    findViewById<RecyclerView>(R.id.rv_label).postDelayed(this, 650)
                }
            }
        }

        // 已选择的标签
        val addedTags by lazy {
            ArrayList<SolviraTagRecord>()
        }

        internal var needsRefresh = true

        var tagViewModel: SolviraTagViewModel? = null

        /**
         * Scope for the save coroutines; the initial tag load runs in the activity's
         * lifecycleScope instead.
         */
        private val coroutineScope: CoroutineScope = UiUtils.mainScope()
        private val tagTreeConfig by lazy { TagTreeConfig() }
        /**
         * Created on first use with select mode on, so tree nodes carry a checked state that
         * removeTag and addAddedTagView set by title.
         */
        internal val treeAdapter: TagTreeAdapter by lazy {
            TagTreeAdapter(tagTreeConfig).apply {
                isSelectMode = true
            }
        }

        // The view models are observed through this owner: its lifecycle follows the activity's
        // until the dialog is dismissed, which ends it and so drops its observers.
        private val dialogLifecycle = TagDialogLifecycle(activity)

        override fun onStop() {
            super.onStop()
            dialogLifecycle.end()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_collection_edit_tag_multi_pic_save)
            DialogWindowUtil.setWindowColor(
                this,
                R.color.penkit_dialog_bg_half_transparent
            )

            // 关闭按钮
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                dismiss()
            }
            // 输入标签
            findViewById<EditText>(R.id.et_input_tag).apply {
                addTextChangedListener(SearchTextWatcher(this@EditTagDialog))
                filters = arrayOf(TagInputFilter(20))
                imeOptions = EditorInfo.IME_ACTION_DONE
                setOnEditorActionListener(TagSelectEditorActionListener(this@EditTagDialog))
            }

            // 清除搜索字段
            findViewById<ImageView>(R.id.iv_clear_text).setOnClickListener(
                ClearInputListener(this)
            )

            // 确定按钮
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener(
                ConfirmClickListener(this)
            )

            // 标签滚动监听
            findViewById<RecyclerView>(R.id.rv_search_result_tags).addOnScrollListener(
                SearchResultScrollListener(this)
            )

            treeAdapter.setItemListener(TagTreeItemClickListener(this))

            treeAdapter.setExpandListener(EditTagTreeExpandListener(this))

            findViewById<RecyclerView>(R.id.rv_label).addOnScrollListener(
                LabelScrollListener(this)
            )

            findViewById<NestedScrollView>(R.id.nsv_my_tags).setOnScrollChangeListener(
                SearchScrollSyncListener(this)
            )

            findViewById<DLSideBar>(R.id.side_bar).setOnTouchingDownLetterChangedListener(
                SideBarScrollListener(this)
            )

            // 搜索、标签列表
            editTagAdapter = setupTagList(
                findViewById(R.id.rv_search_result_tags),
                recentTags, false
            )
            findViewById<RecyclerView>(R.id.rv_search_result_tags).adapter = editTagAdapter

            // 我的标签列表
            findViewById<RecyclerView>(R.id.rv_label).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = treeAdapter
            }

            // The view models are scoped to the activity; every observer below follows the
            // dialog's lifecycle, which ends when the dialog is dismissed.
            dialogLifecycle.follow()
            searchViewModel = ViewModelProvider(activity).get(SolviraTagSearchViewModel::class.java)
            searchViewModel?.resultLiveData?.observe(
                dialogLifecycle,
                PageLoadObserver(this)
            )

            tagViewModel = ViewModelProvider(activity).get(SolviraTagViewModel::class.java)
            mainViewModel = ViewModelProvider(activity).get(MainViewModel::class.java)
            tagViewModel?.apply {
                tagTreeLiveData?.observe(
                    dialogLifecycle,
                    TagTreeListObserver(this@EditTagDialog)
                )
                letterLiveData?.observe(
                    dialogLifecycle,
                    SideBarCharsObserver(this@EditTagDialog)
                )
                topTreesLiveData?.observe(
                    dialogLifecycle,
                    TagListObserver3(this@EditTagDialog)
                )
                successLiveData?.observe(
                    dialogLifecycle,
                    TagRefreshObserver(this@EditTagDialog)
                )
                selectedIndexLiveData?.observe(
                    dialogLifecycle,
                    SelectedIndexObserver(this@EditTagDialog)
                )
                observeTagChanges(dialogLifecycle)
                nodeCountLiveData?.observe(
                    dialogLifecycle,
                    TagPositionObserver(this@EditTagDialog)
                )
            }
            mainViewModel?.loadingLiveData?.observe(
                dialogLifecycle,
                ResetTreeObserver(this@EditTagDialog)
            )

            tagViewModel?.responseLiveData?.observe(
                dialogLifecycle,
                ResponseToastObserver
            )

            // Caps the added-tag area at a share of the screen height: with maxHeightPercent 0.2
            // on a 2400 px tall screen, the cap is 480 px.
            findViewById<MaxHeightNeNestedScrollView>(R.id.nested_added_tags).setMaxHeight(
                (activity.resources.displayMetrics.heightPixels * maxHeightPercent).toFloat()
            )

            // 显示进度条
            EldarenNetLoadingUtil.showProgressBar(activity)
            // The load runs in the activity's lifecycleScope, so its lifetime follows the activity
            // rather than this dialog.
            activity.lifecycleScope.launch(block = LoadTagsTask(this))

            // Runs last; it needs picPaths to hold at least one path.
            loadCoverImage()
        }

        private fun saveTagsAsync(
            allTitles: List<String>,
            selectedSmartTags: ArrayList<String>,
            colors: String
        ) {
            // The description is read from edit_desc when this is called, not when the coroutine
            // later runs.
            coroutineScope.launch(block = SaveTagsTask(this, picPaths, findViewById<EditText>(R.id.edit_desc).text.toString(), allTitles, selectedSmartTags, colors))
        }

        private fun loadCoverImage() {
            // first() throws NoSuchElementException on an empty list, so picPaths must hold a path
            // here and after every setPicPaths.
            val urlPath = picPaths.first()
            Glide
                .with(activity)
                .asBitmap()
                .load(
                    File(urlPath)
                )
                .override(
                    UiUtils.dpToPx(132),
                    UiUtils.dpToPx(132)
                )
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        findViewById<RoundedImageView>(R.id.iv_cover).setImageBitmap(resource)
                    }
                })

            val picNum = picPaths.size
            if (picNum > 0) {
                findViewById<TextView>(R.id.pic_num_badge).visibility = View.VISIBLE
                findViewById<TextView>(R.id.pic_num_badge).text = "$picNum"
            }

            findViewById<RoundedImageView>(R.id.iv_cover).setOnClickListener {
                onCoverClick.invoke()
            }
        }

        private fun savePics(
            colors: List<String>?,
            color: String?,
            descriptionStr: String?,
            selectedRecentTags: ArrayList<String>?,
            picPath: String?,
            shouldToast: Boolean
        ) {
            AppUtils.logDebug("savePic: colors = $colors")
            // Each call starts its own coroutine, so SaveTagsTask does not wait for one picture's
            // save before reading the next picture's colours.
            coroutineScope.launch(
                block = SavePicsTask(color, descriptionStr, colors, selectedRecentTags, picPath, shouldToast)
            )
        }

        private fun setupTagList(
            recyclerView: RecyclerView,
            tagSource: ArrayList<SolviraRelationNode>,
            isRecently: Boolean
        ): SolviraEditTagAdapter {
            recyclerView.run {
                layoutManager = LinearLayoutManager(activity)
                val divider = Api21ItemDivider(
                    Color.TRANSPARENT, 1, Broadcaster.dpToPx(activity, 12)
                )
                addItemDecoration(divider)
                // State 3 marks a node whose tag is already in addedTags and 2 one that is not, so
                // a list built later still shows earlier picks.
                tagSource.forEach { tag ->
                    tag.state = if (containsTagNode(tag)) 3 else 2
                }
                // The adapter gets addedTags itself, not a copy; its callback reports the state
                // the tapped tag should move to.
                val tagAdapter = SolviraEditTagAdapter(activity, addedTags, tagSource) { topic, targetState ->
                    when (targetState) {
                        2 -> removeTag(topic)
                        3 -> addTagIfAbsent(topic)
                    }
                    // The same state then goes to the smart tags and to the other list. Picks in
                    // the recent list update the search results, and picks in the search results
                    // update the recent list, so a tag chosen in one shows as chosen in both.
                    updateSmartTags(targetState, topic)
                    if (isRecently) {
                        updateSearchResults(targetState, topic)
                    } else {
                        updateRecentTags(targetState, topic)
                    }
                }
                adapter = tagAdapter
                return tagAdapter
            }
        }

        internal fun containsTagNode(it: SolviraRelationNode) =
            addedTags.any { tag ->
                tag.matchesNode(it)
            }

        private fun addTagView(layout: FlowLayout, index: Int?, view: SolviraTagTextView) {
            val params = ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
            )
            params.setMargins(Broadcaster.dpToPx(activity, 6), 0, 0, 0)
            // A null index appends after the last chip; 0 puts the chip first, as the add methods
            // do for new tags.
            layout.addView(view, index ?: layout.childCount, params)
        }

        internal fun hideSmartTags() {
            findViewById<TextView>(R.id.tv_smart_tags_title).visibility = View.GONE
            findViewById<FlowLayout>(R.id.flow_smart_tags).visibility = View.GONE
        }

        fun removeTag(targetTag: SolviraTagRecord?) {
            // Does nothing for a null tag or while addedTags is empty, so a second removal of the
            // same tag changes nothing.
            if (targetTag != null && addedTags.isNotEmpty()) {
                // singleOrNull gives null when no record matches or more than one does; addedTags
                // and the tree are then left unchanged.
                addedTags.singleOrNull {
                    it.isSameRecord(targetTag)
                }.also { savedTag ->
                    if (savedTag != null) {
                        addedTags.remove(savedTag)
                        // Only the first tree node whose title matches is unchecked, and the loop
                        // stops there.
                        for (node in treeAdapter.nodes) {
                            if (node.data?.nodeTitle().isNullOrEmpty().not()) {
                                val title = node.data?.nodeTitle().orEmpty()
                                if (targetTag.matchesName(title)) {
                                    node.setChecked(false)
                                    treeAdapter.notifyDataSetChanged()
                                    break
                                }
                            }
                        }
                    }
                }
                // Matching chips are removed from flow_added_tags even when no record was found in
                // addedTags.
                val tagToRemove = findViewById<FlowLayout>(R.id.flow_added_tags).children
                    .filter(TagRecordMatcher2(targetTag))
                    .map(ToTagTextViewFunction)

                tagToRemove.forEach { targetView ->
                    findViewById<FlowLayout>(R.id.flow_added_tags).removeView(targetView)
                }

                findViewById<MaxHeightNeNestedScrollView>(R.id.nested_added_tags).apply {
                    visibility = if (addedTags.isEmpty()) View.GONE else View.VISIBLE
                }
            }
        }

        /**
         * Suspends until Glide delivers a small decoded bitmap, then resumes with its colours as
         * "#rrggbb" strings, or with no colours when loading fails.
         */
        suspend fun extractColors(file: File): List<String> {
            // The Glide request is not tied to the coroutine; if the coroutine is cancelled first,
            // the target's isActive checks stop a late resume.
            return suspendCancellableCoroutine { continuation ->
                Glide
                    .with(activity)
                    .asBitmap()
                    .load(file)
                    .override(UiUtils.dpToPx(32), UiUtils.dpToPx(32))
                    .into(PaletteColorTarget(continuation, this, file))
            }
        }

        fun setPicPaths(newPaths: List<String>) {
            // picPaths is the same MutableList the caller passed in, so this also changes the
            // caller's list; an empty newPaths makes loadCoverImage throw.
            picPaths.clear()
            picPaths.addAll(newPaths)
            // 刷新封面
            loadCoverImage()
        }

        fun onLabelScrolled(firstVisibleIndex: Int = 0) {
            // 0 is taken to mean "not given", so the first completely visible position is looked
            // up; any other value is used as it is.
            val index = if (firstVisibleIndex == 0) {
                (findViewById<RecyclerView>(R.id.rv_label).layoutManager as LinearLayoutManager)
                    .findFirstCompletelyVisibleItemPosition()
            } else {
                firstVisibleIndex
            }
            onSideBarScrolled(index)
        }

        fun scrollLabelToPosition(targetIndex: Int) {
            if (targetIndex < 0) return
            val manager = findViewById<RecyclerView>(R.id.rv_label).layoutManager as? LinearLayoutManager ?: return
            val firstVisible = manager.findFirstVisibleItemPosition()
            val lastVisible = manager.findLastVisibleItemPosition()
            // A target at or above the first visible row, or below the last one, is scrolled to
            // the top with offset 0. A visible target is brought to the top by scrolling by its
            // view's top. With firstVisible 5 and targetIndex 8, the view is child 3, and a top of
            // 240 px scrolls the list by 240 px.
            if (targetIndex <= firstVisible) {
                manager.scrollToPositionWithOffset(targetIndex, 0)
            } else if (targetIndex <= lastVisible) {
                // Child indexes count from the first visible row, hence targetIndex minus
                // firstVisible.
                val targetView: View = findViewById<RecyclerView>(R.id.rv_label)
                    .getChildAt(targetIndex - firstVisible)
                val top = targetView.top
                findViewById<RecyclerView>(R.id.rv_label).scrollBy(0, top)
            } else {
                manager.scrollToPositionWithOffset(targetIndex, 0)
            }
        }

        // 重新开始闪烁提示指定位置的节点
        fun highlightLabel(position: Int) {
            // Clears the hit state of the node that was blinking before, so it does not stay lit
            // when another node takes over.
            treeAdapter.updateHitState(scrollRunnable.position, false)
            scrollRunnable.position = position
            scrollRunnable.setTime(0)
            // Removing pending callbacks first keeps a single blink chain running; the first
            // toggle comes 650 ms after this.
            findViewById<RecyclerView>(R.id.rv_label).removeCallbacks(scrollRunnable)
            findViewById<RecyclerView>(R.id.rv_label).postDelayed(scrollRunnable, 650)
        }

        internal fun showAddedTags(tags: ArrayList<SolviraTagRecord>?) {
            // Adds to addedTags rather than replacing it, and appends one chip per tag in the
            // given order.
            addedTags.addAll(tags.orEmpty())
            findViewById<MaxHeightNeNestedScrollView>(R.id.nested_added_tags).visibility =
                if (tags.isNullOrEmpty()) View.GONE else View.VISIBLE
            tags?.forEach {
                addAddedTagView(it, null)
            }
        }

        // "曾用标签" 内容更新后
        internal fun updateRecentTagsView(recentTags: ArrayList<SolviraRelationNode>?) {
            if (recentTags.isNullOrEmpty()) {
                findViewById<RecyclerView>(R.id.rv_recently_tags).visibility = View.GONE
                findViewById<TextView>(R.id.tv_recently_tags_title).visibility = View.GONE
            } else {
                // Each call sets a new adapter and adds another divider, and marks every node 2 or
                // 3 against addedTags as it stands at that moment.
                setupTagList(
                    findViewById<RecyclerView>(R.id.rv_recently_tags),
                    recentTags,
                    isRecently = true
                )
                findViewById<RecyclerView>(R.id.rv_recently_tags).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_recently_tags_title).visibility = View.VISIBLE
            }
        }

        // "智能标签" 内容更新后
        internal fun updateSmartTagsView(aiTags: ArrayList<String>?) {
            // New names are appended to those already held, then the whole flow is rebuilt from
            // smartTags; with no names at all, the section is hidden.
            smartTags.addAll(aiTags.orEmpty())
            if (smartTags.isEmpty()) {
                hideSmartTags()
            } else {
                findViewById<FlowLayout>(R.id.flow_smart_tags).removeAllViews()
                // The show event is tracked on every rebuild that has at least one smart tag.
                EldarenTracker.trackAitag("aitag_show")
                smartTags.forEach { tagTitle ->
                    SolviraTagTextView(activity).apply {
                        val relationState = if (containsTagName(tagTitle)) 3 else 2
                        setTag(
                            tagTitle, relationState, NestedTagSelectCallback(
                                tagTitle, this@EditTagDialog
                            )
                        )
                    }.also { tagView ->
                        addTagView(
                            findViewById<FlowLayout>(R.id.flow_smart_tags),
                            null,
                            tagView
                        )
                    }
                }
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun addAddedTagView(record: SolviraTagRecord, index: Int?) {
            val scrollView = findViewById<MaxHeightNeNestedScrollView>(R.id.nested_added_tags)
            // Adding a chip shows the chip area even when showAddedTags had hidden it.
            if (scrollView.visibility != View.VISIBLE) {
                scrollView.visibility = View.VISIBLE
            }
            val tagView = SolviraTagTextView(activity)
            // State 1 marks an added chip. Tapping it removes the tag and sets state 2 on the same
            // tag in the smart, recent and search views.
            tagView.setTag(record, 1) { _, _ ->
                removeTag(record)
                updateSmartTags(2, record)
                updateRecentTags(2, record)
                updateSearchResults(2, record)
            }
            val flowLayout = findViewById<FlowLayout>(R.id.flow_added_tags)
            addTagView(flowLayout, index, tagView)
            // Checks the first tree node whose title matches and returns from addAddedTagView
            // there, so at most one node is checked per call.
            treeAdapter.nodes.forEach {
                if (it.data?.nodeTitle().isNullOrEmpty().not()) {
                    val targetTitle = it.data?.nodeTitle().orEmpty()
                    if (record.matchesName(targetTitle)) {
                        it.setChecked(true)
                        treeAdapter.notifyDataSetChanged()
                        return
                    }
                }
            }
        }

        fun showNewTagDialog(parentNode: TreeNode<SolviraTreeNode>, isEmoji: Boolean) {
            val dialogFragment = NewTagDialogFragment.newInstance(isEmoji)
            dialogFragment.resultListener =
                NestedTagEmojiCallback(
                    this@EditTagDialog, isEmoji, parentNode
                )
            dialogFragment.show(activity.supportFragmentManager, "")
        }

        fun loadMoreSearchResults() {
            // Nothing is posted while a search runs, when no page is loaded, or when the page has
            // no more; otherwise the runnable runs 50 ms later.
            if (!isSearching && relationPage?.hasMore() == true) {
                findViewById<RecyclerView>(R.id.rv_search_result_tags)?.postDelayed(
                    SearchResultScrollRunnable(this), 50
                )
            }
        }

        fun updateSearchResults(targetState: Int, it: SolviraTagRecord?) {
            // Search results are matched by record only, never by name.
            updateTagViewState(findViewById<RecyclerView>(R.id.rv_search_result_tags), targetState, it, null)
        }

        fun updateRecentTags(targetState: Int, it: SolviraTagRecord? = null, tagName: String? = null) {
            updateTagViewState(findViewById<RecyclerView>(R.id.rv_recently_tags), targetState, it, tagName)
        }

        // 更新智能标签，参数可以是标签名
        fun updateSmartTags(targetState: Int, record: SolviraTagRecord? = null, tagName: String? = null) {
            if (smartTags.isNotEmpty()) {
                updateTagViewState(findViewById(R.id.flow_smart_tags), targetState, record, tagName)
                // A record's fullName takes precedence over tagName. Only names present in
                // smartTags change selectedSmartTagsList.
                val nameExists = if (record != null) record.fullName else tagName
                if (nameExists != null && smartTags.contains(nameExists)) {
                    if (targetState == 3) {
                        selectedSmartTagsList.add(nameExists)
                        AppUtils.logDebug("【智能标签】添加：$nameExists")
                    } else {
                        selectedSmartTagsList.remove(nameExists)
                        AppUtils.logDebug("【智能标签】移除：$nameExists")
                    }
                }
            }
        }

        internal fun containsTagName(title: String): Boolean =
            addedTags.any {
                it.matchesName(title)
            }

        private fun updateTagViewState(
            parent: ViewGroup,
            targetState: Int,
            targetRecord: SolviraTagRecord?,
            targetName: String?,
        ) {
            // Record and name are matched separately, so when both are given, a view that matches
            // either one gets the state.
            if (targetRecord != null) {
                parent.children
                    .filter(TagRecordMatcher2(targetRecord))
                    .map(ToTagTextViewFunction)
                    .forEach {
                        it.applyState(targetState)
                    }
            }
            if (targetName != null) {
                parent.children
                    .filter(TagNameMatchPredicate(targetName))
                    .map(SolviraTagViewCasterAlt)
                    .forEach {
                        it.applyState(targetState)
                    }
            }
        }

        fun addTagByName(tagName: String) {
            // A name already matched in addedTags is ignored; otherwise a record with a new guid
            // goes into addedTags and its chip is placed first.
            if (containsTagName(tagName).not()) {
                val generatedGuid = Evernote.generateGuid()
                val newRecord = SolviraTagRecord(generatedGuid, tagName)
                addedTags.add(newRecord)
                addAddedTagView(newRecord, 0)
            }
        }

        // 转为 #RRGGBB 格式
        private fun formatLocalRgb(color: Int): String {
            val splitRgb = AppUtils2.splitRgb(color)
            var value =
                Integer.toHexString(splitRgb[0] shl 16 or (splitRgb[1] shl 8) or splitRgb[2])
            val length = value.length
            // Pads with leading zeros to six hex digits. Red 0, green 0x12 and blue 0x34 give
            // 0x1234, hex "1234" of length 4, so "00" is prepended and the result is "#001234";
            // toHexString gives lowercase digits.
            value =
                if (length < 6) "00000".substring(0, 6 - length) + value else value
            return "#$value"
        }

        internal fun onSideBarScrolled(firstVisibleIndex: Int) {
            // Maps the list position to its section letter and marks that letter on the side bar.
            val c = treeAdapter.getSectionLetter(firstVisibleIndex)
            AppUtils.logInfo("onScrolled: first char = $c  position=$firstVisibleIndex")
            findViewById<DLSideBar>(R.id.side_bar).setSelectChar(c.toString())
        }

        fun addTagIfAbsent(tag: SolviraTagRecord?) {
            if (tag != null) {
                // Unlike addTagByName, this compares with isSameRecord rather than matchesName; a
                // new tag's chip is placed first.
                val hasSameTag = addedTags.any {
                    it.isSameRecord(tag)
                }
                if (hasSameTag.not()) {
                    addedTags.add(tag)
                    addAddedTagView(tag, 0)
                }
            }
        }

        private class TagTreeConfig : TreeIndentConfig {
            /**
             * All paddings are in pixels: the widest is the screen width less 13 dp, the narrowest
             * is 88 dp, and each level indents by 17 dp.
             */
            override fun getMaxPadding() =
                Evernote.getEvernoteApplicationContext().resources.displayMetrics.widthPixels -
                    UiUtils.dpToPx(13)

            override fun getMinPadding() =
                UiUtils.dpToPx(60) +
                    UiUtils.dpToPx(28)

            override fun getIndentWidth() =
                UiUtils.dpToPx(17)

            override fun getLevelOffset() =
                1
        }

        /**
         * Saves every picture of [picPaths] as an image collection described by [desc]: each picture's own
         * colours are read first, and the added titles with the chosen smart tags become its tags. The toast
         * shows once, after the last picture, and the dialog closes then.
         */
        private class SaveTagsTask(
            private val dialog: EditTagDialog,
            private val picPaths: List<String>,
            private val desc: String,
            private val allTitles: List<String>,
            private val selectedSmartTags: ArrayList<String>,
            private val color: String?
        ) : suspend (CoroutineScope) -> Unit {
            override suspend fun invoke(scope: CoroutineScope) {
                // Titles come first, then smart tags, without repeats: ["a","b"] and ["b","c"]
                // give ["a","b","c"].
                val tagNames = ArrayList((allTitles + selectedSmartTags).distinct())
                // Pictures are handled one at a time: each picture's colours are awaited before
                // its save is launched, and only the last index passes shouldToast as true. An
                // empty picPaths saves nothing and just dismisses.
                picPaths.forEachIndexed { index, path ->
                    val colors = dialog.extractColors(File(path))
                    dialog.savePics(colors, color, desc, tagNames, path, index == picPaths.lastIndex)
                }
                // dismiss runs once the last save has been launched, not after it has finished,
                // because savePics starts separate coroutines.
                dialog.dismiss()
            }
        }

        /**
         * Saves one picture as an image collection with its colours as labels, the tags by name
         * and the description; the new collection is announced to the lists and handed to the
         * upload.
         */
        private class SavePicsTask(
            private val color: String?,
            private val desc: String?,
            private val colors: List<String>?,
            private val tagNames: ArrayList<String>?,
            private val picPath: String?,
            private val shouldToast: Boolean
        ) : suspend (CoroutineScope) -> Unit {
            override suspend fun invoke(scope: CoroutineScope) {
                // A null path saves nothing and shows no toast.
                val path = picPath ?: return
                // Reading chosen: the single colour leads the picture's own colours in the labels.
                val labels = (listOfNotNull(color) + colors.orEmpty()).distinct().toMutableList()
                // Each picture gets fresh records with new guids for the same names; a null
                // tagNames passes null tags.
                val tags = tagNames?.mapTo(ArrayList()) { SolviraTagRecord(Evernote.generateGuid(), it) }
                SolviraRepository.getInstance().saveWithPicColors(File(path).name, path, labels, tags, desc ?: "") { solvira ->
                    RxBus.getDefault().post(SolviraEventBean(CollectionAction.INSERT, solvira))
                    SolviraSyncService.submitSolvira(solvira)
                }
                if (shouldToast) {
                    ToastUtils.show(R.string.eldaren_image_save_success)
                }
            }
        }

        private class PaletteColorTarget(
            private val continuation: CancellableContinuation<List<String>>,
            private val editDialog: EditTagDialog,
            file: File
        ) : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val pictureColorList = ArrayList<String>()
                // The bitmap stays owned by Glide; only the colour boxes are used after this
                // point.
                ColorExtractor.extract(resource, 8).also {
                    // Colour boxes are reduced to their rgb values without repeats, and each value
                    // becomes a "#rrggbb" string; with no boxes, the list stays empty.
                    it.colorBoxes?.asSequence()?.map { box -> box.rgb }?.distinct()?.toList()?.also { colors ->
                        AppUtils.logDebug("color size = ${colors.size}")
                        if (colors.size >= 1) {
                            colors.forEach { color ->
                                pictureColorList.add(editDialog.formatLocalRgb(color))
                            }
                        }
                    }
                }
                // isActive prevents a resume after the waiting coroutine has been cancelled.
                if (continuation.isActive) {
                    continuation.resumeWith(Result.success(pictureColorList))
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                if (continuation.isActive) {
                    // A failed load still resumes, with no colours, so the save goes ahead with
                    // only the chosen colour, if any, as its labels.
                    continuation.resumeWith(Result.success(ArrayList<String>()))
                }
            }
        }

        companion object {
            /**
             * Saves [picPaths] of [dialog] as image collections described by [desc], tagged with the names of
             * the tags the dialog shows as added (its addedTags; [records] is not read) and the chosen smart
             * tags; no single colour is chosen here, so only each picture's own colours become its labels.
             */
            fun saveTagsAsync(dialog: EditTagDialog, picPaths: List<String>, records: ArrayList<SolviraTagRecord>?, desc: String) {
                // The added titles are copied when the task is launched, while
                // selectedSmartTagsList is passed as the live list and read when the task runs.
                dialog.coroutineScope.launch(
                    block = SaveTagsTask(dialog, picPaths, desc, dialog.addedTags.map { it.fullName }, dialog.selectedSmartTagsList, null)
                )
            }

            /**
             * Read once, when the companion is first used, with 0.2 as the default passed to
             * getConfig; the cast to Number accepts an integer or a decimal value.
             */
            private val maxHeightPercent: Double =
                (ConfigurationManager.getInstance().getConfig("added_tag_max_height_percent", 0.2) as Number)
                    .toDouble()
        }
    }
}
