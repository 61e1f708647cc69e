/*
 * Runs a dialog for editing which tags one Solvira item carries, using the addedTags list as the
 * single record of the current choice. That list is shown as removable chips and can be fed from
 * the tag tree, the recently used list, the search results, the AI suggestions and typed names.
 * Every change goes through addTagIfAbsent, addTagByName or removeAddedTag, which update the chips
 * and the tree checks. The click handlers then push the state code (3 added, 2 not added) into the
 * matching views of the other lists. onCreate must run first because every helper looks up its
 * views by id; it seeds addedTags from selectedTags and then loads AI tags, recent tags and tree
 * data in order.
 */
package com.obnevio.eldaren.dialog

import app.util.AppUtils
import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.ConfigManager as ConfigurationManager
import com.evernote.Evernote
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTag
import com.evernote.android.room.entity.SolviraTagRecord
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.SolviraEditTagAdapter
import com.obnevio.eldaren.adapter.TagTreeAdapter
import com.obnevio.eldaren.bean.SolviraPageBean
import com.obnevio.eldaren.bean.LabelItemBean
import com.obnevio.eldaren.fragment.SolviraTagFragment
import com.obnevio.eldaren.fragment.NewTagDialogFragment
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository
import com.obnevio.eldaren.tab.MainViewModel
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.TagInputFilter
import com.obnevio.eldaren.viewmodel.SolviraTagSearchViewModel
import com.obnevio.eldaren.viewmodel.SolviraTagViewModel
import com.obnevio.eldaren.widget.DLSideBar
import com.obnevio.eldaren.widget.SolviraTagTextView
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import com.obnevio.eldaren.widget.MaxHeightNeNestedScrollView
import com.obnevio.eldaren.widget.tree.TreeIndentConfig
import com.obnevio.eldaren.widget.tree.TreeExpandListener
import com.obnevio.eldaren.widget.tree.TreeItemListener
import com.obnevio.eldaren.widget.tree.TreeNode
import display.DisplayUtils as DensityUtil
import eldaren.model.SolviraTreeNode
import kotlinx.coroutines.launch
import ui.DialogWindowUtil

/**
 * 收藏编辑标签的dialog
 */
class TagEditDialog(
    val activity: AppCompatActivity,
    val repository: SolviraOperateNetRepository,
    val solvira: Solvira,
    val selectedTags: ArrayList<SolviraTagRecord>,
    /**
     * 点击完成，回传收藏已包含的标签记录
     */
    val confirmCallback: (ArrayList<SolviraTagRecord>) -> Unit
) :
    Dialog(activity, R.style.SuperNoteFontStyleBottomDialog) {

    companion object {
        /**
         * Read once, when the companion is first used, from the config with 0.2 as the given
         * default. It is a fraction of the screen height, applied in onCreate as the cap on the
         * added-tags area.
         */
        private val ADDED_TAG_MAX_HEIGHT_PERCENT: Double =
            ConfigurationManager.getInstance().getConfig("added_tag_max_height_percent", 0.2)
    }

    /**
     * 手动搜索的 viewmodel
     */
    var searchViewModel: SolviraTagSearchViewModel? = null

    /**
     * 标签树的 viewmodel
     */
    var tagViewModel: SolviraTagViewModel? = null

    /**
     * Only its loadingLiveData is used here: onCreate and the prepareData callbacks write it, and
     * an activity-bound observer turns it into showing or hiding the progress bar.
     */
    var mainViewModel: MainViewModel? = null

    /**
     * 搜索结果列表的适配器
     */
    var editTagAdapter: SolviraEditTagAdapter? = null
        /**
         * Set only in onCreate, to the adapter that setupTagAdapter builds for the search-result
         * list.
         */
        private set

    /**
     * 手动搜索后的分页
     */
    internal var searchPage: SolviraPageBean<SolviraRelationNode>? = null

    /**
     * 标记当前是否正在加载更多内容
     */
    var loadingMore = false

    /**
     * AI 标签
     */
    private val aiTags: ArrayList<String> by lazy { arrayListOf() }

    /*
    * 选中的AI标签
     */
    val selectedAiTags: ArrayList<String> by lazy { arrayListOf() }

    /**
     * 已添加的标签
     */
    val addedTags: ArrayList<SolviraTagRecord> by lazy { arrayListOf() }

    /**
     * 搜索的结果列表
     */
    val searchResults: ArrayList<SolviraRelationNode> = arrayListOf()

    /**
     * 树形缩进配置
     */
    private val treeConfig: TreeIndentConfig by lazy {
        // All values are pixels converted from dp when called. Max padding is the screen width
        // minus 13dp, min padding is 60dp + 28dp = 88dp, and each level indents by 17dp. How
        // TagTreeAdapter combines them is decided inside that adapter.
        object : TreeIndentConfig {
            override fun getMaxPadding(): Int {
                return Evernote.getEvernoteApplicationContext().resources.displayMetrics.widthPixels - UiUtils.dpToPx(13)
            }

            override fun getIndentWidth(): Int {
                return UiUtils.dpToPx(17)
            }

            override fun getMinPadding(): Int {
                return UiUtils.dpToPx(60) + UiUtils.dpToPx(28)
            }

            override fun getLevelOffset(): Int {
                return 1
            }
        }
    }

    /**
     * 树形结构适配器
     */
    val tagTreeAdapter: TagTreeAdapter by lazy {
        // Select mode is switched on before any nodes arrive, so tree clicks toggle checks.
        // onChildClick in onCreate maps each toggle onto addedTags.
        TagTreeAdapter(treeConfig).apply {
            isSelectMode = true
        }
    }

    // 标签树上命中项的闪烁提示，最多闪烁 4 次
    private var blinkRunnable = object : Runnable {
        var position = -1
        var ticks = 0
        override fun run() {
            // Ticks 0 to 3 give hit on, off, on, off, because the hit flag is ticks % 2 == 0. The
            // run at tick 4 returns without reposting, so the cycle ends on "off".
            if (ticks >= 4) {
                return
            }
            tagTreeAdapter.updateHitState(position, ticks % 2 == 0)
            AppUtils.logInfo("${SolviraTagFragment.TAG}, run: time = $ticks")
            ticks++
            if (position != -1) {
                // Reposts itself every 650 ms only while a real position is set; position -1 stops
                // the chain after one run.
                findViewById<RecyclerView>(R.id.rv_label).postDelayed(this, 650)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun addAddedTagView(tag: SolviraTagRecord, index: Int? = null) {
        // The container may have been hidden by removeAddedTag or setAddedTags when the list went
        // empty, so each new chip makes it visible again.
        if (findViewById<MaxHeightNeNestedScrollView>(R.id.nested_added_tags).visibility != View.VISIBLE) {
            findViewById<MaxHeightNeNestedScrollView>(R.id.nested_added_tags).visibility =
                View.VISIBLE
        }
        // 创建并添加标签View到容器
        val tagView = SolviraTagTextView(activity).apply {
            // The chip's close action removes the record and then marks matching views in the
            // smart, recent and search lists with state 2, so every list shows it as no longer
            // added.
            setTag(tag, 1) { view, state ->
                removeAddedTag(tag)
                updateSmartTagState(2, tag);updateRecentTagState(2, tag);updateSearchResultState(
                2,
                tag
            )
            }
        }
        val flowLayout = findViewById<FlowLayout>(R.id.flow_added_tags)
        // Index 0 puts the chip first (newest first); null appends it, which setAddedTags uses to
        // keep the initial order.
        addTagView(flowLayout, index, tagView)
        // Keeps the tree's check marks in step with the chips; updateTreeSelection matches the
        // record by its full name.
        updateTreeSelection(tag, true)
    }

    private fun addTagView(
        flowLayout: FlowLayout,
        index: Int?,
        tagView: SolviraTagTextView
    ) {
        // 标签样式和添加逻辑
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { setMargins(DensityUtil.dpToPx(activity, 6), 0, 0, 0) }
        // A null index appends at childCount, the same as addView without an index.
        if (index != null) {
            flowLayout.addView(tagView, index, params)
        } else {
            flowLayout.addView(tagView, flowLayout.childCount, params)
        }
    }

    /**
     * 更新最近使用的标签
     */
    fun updateRecentTagState(
        state: Int,
        tag: SolviraTagRecord? = null,
        name: String? = null
    ) {
        // The recent list is a RecyclerView, so only its currently attached children can be
        // matched. Rows scrolled out of view are corrected later through node.state in
        // refreshTagStates.
        setTagViewState(
            group = findViewById<RecyclerView>(R.id.rv_recently_tags),
            state = state,
            tag = tag,
            name = name
        )
    }

    /**
     * 更新智能标签
     */
    fun updateSmartTagState(
        state: Int,
        tag: SolviraTagRecord? = null,
        name: String? = null
    ) {
        // With no AI tags the flow layout is hidden and empty, so nothing is updated and
        // selectedAiTags is left alone.
        if (aiTags.isNotEmpty()) {
            setTagViewState(
                group = findViewById<FlowLayout>(R.id.flow_smart_tags),
                state = state,
                tag = tag,
                name = name
            )
            // Smart chips carry only a name, so the record's fullName is preferred and the plain
            // name is the fallback. Names not in aiTags never enter selectedAiTags.
            val aiName = tag?.fullName ?: name
            if (aiName != null && aiTags.contains(aiName)) {
                // State 3 counts as selecting the AI tag and any other state removes it. For
                // example, unchecking "travel" in the recent list sends state 2 and drops "travel"
                // from selectedAiTags.
                if (state == 3) {
                    selectedAiTags.add(aiName)
                    AppUtils.logDebug("【智能标签】添加：$aiName")
                } else {
                    selectedAiTags.remove(aiName)
                    AppUtils.logDebug("【智能标签】移除：$aiName")
                }
            }
        }

    }

    private fun setTagViewState(
        group: ViewGroup,
        state: Int,
        tag: SolviraTagRecord? = null,
        name: String? = null
    ) {
        // Tag and name are matched separately: a tag matches through isSameRecord on the view's
        // linked record, and a name matches by fullName equality. When both are given, a view can
        // get the state twice.
        if (tag != null) {
            group.children
                .filter {
                    (it as? SolviraTagTextView)?.linkedTagRecord?.isSameRecord(tag) == true
                }.map {
                    // The filter kept only SolviraTagTextView, so this cast cannot fail.
                    it as SolviraTagTextView
                }.forEach {
                    it.applyState(state)
                }
        }
        // Smart-tag clicks pass only a name. This branch lets them reach record-backed views in
        // other lists whose fullName is the same text.
        if (name != null) {
            group.children
                .filter {
                    (it as? SolviraTagTextView)?.linkedTagRecord?.fullName == name
                }.map {
                    it as SolviraTagTextView
                }.forEach {
                    it.applyState(state)
                }
        }
    }

    /**
     * 将节点项转成标签记录
     */
    internal val TreeNode<SolviraTreeNode>.tagRecord: SolviraTagRecord
        get() {
            // Nodes whose data is not a LabelItemBean add a null entry, so the path keeps one slot
            // per tree level.
            val bean = data as? LabelItemBean
            val tagList = ArrayList<SolviraTag?>()
            val tag = bean?.data
            tagList.add(tag)
            // Walks up to the root, collecting each ancestor's tag. For a node C under B under A
            // the list becomes [C, B, A].
            var parent: TreeNode<SolviraTreeNode>? = this.parent
            while (parent != null) {
                val parentBean = parent.data as? LabelItemBean
                tagList.add(parentBean?.data)
                parent = parent.parent
            }
            // Reversed to root-first order, [A, B, C], which is the path the record is built from.
            tagList.reverse()
            // Each access builds a new record with a freshly generated id. Two reads of tagRecord
            // for the same node therefore give records with different ids, so callers compare them
            // by fullName.
            @Suppress("UNCHECKED_CAST")
            return SolviraTagRecord(
                id = Evernote.generateGuid(),
                ArrayList(tagList) as ArrayList<SolviraTag>
            ).apply {
                // The record's top flag mirrors whether any ancestor of the node is locked;
                // updateTreeSelection relies on the same check to match locked subtrees by full
                // name.
                setTop(hasLockedAncestor())
                // "/ " is collapsed to "/" and the result is trimmed. For example "Work/ Plans "
                // becomes "Work/Plans".
                setTopItemName(tag?.fullName?.replace("/ ", "/").orEmpty().trim().toString())
            }
        }

    /**
     * 查找已添加的标签
     */
    internal fun findAddedTag(tagName: String?) =
        addedTags.firstOrNull { tag -> tag.fullName == tagName }

    /**
     * 标签是否已添加
     */
    internal fun isNodeAdded(node: SolviraRelationNode) = addedTags.any { it.matchesNode(node) }

    internal fun hideSmartTags() {
        // Both the title and the flow layout are hidden, so no empty heading is left behind.
        findViewById<TextView>(R.id.tv_smart_tags_title).visibility = View.GONE
        findViewById<FlowLayout>(R.id.flow_smart_tags).visibility = View.GONE
    }

    /**
     * 根据标签树列表的位置更新右侧侧边栏选中的首字母
     */
    private fun updateSideBarChar(firstVisiblePosition: Int) {
        // Maps a tree row to its section letter and highlights that letter on the side bar.
        val ch = tagTreeAdapter.getSectionLetter(firstVisiblePosition)
        AppUtils.logInfo("onScrolled: first char = $ch  position=$firstVisiblePosition")
        findViewById<DLSideBar>(R.id.side_bar).setSelectChar(ch.toString())
    }

    /**
     * 刷新标签的状态
     */
    @SuppressLint("NotifyDataSetChanged")
    internal fun refreshTagStates() {
        // Only the recently used list is refreshed here; search-result rows get their state from
        // setupTagAdapter and from updateSearchResultState.
        val recyclerView = findViewById<RecyclerView>(R.id.rv_recently_tags)
        val adapter = recyclerView.adapter as? SolviraEditTagAdapter
        adapter?.data?.forEach { node ->
            val added = isNodeAdded(node)
            // State is stored on the node data, not on the view, so rows that are rebound after
            // notifyDataSetChanged show the right added state.
            node.state = if (added) 3 else 2
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 当左侧标签树列表滚动的时候，右侧显示的首字母跟着改变
     */
    internal fun onLabelScrolled(position: Int = 0) {
        // A position of 0 means "read it from the layout manager", so an explicit request for row
        // 0 also takes this branch. findFirstCompletelyVisibleItemPosition returns -1 when no row
        // fits fully on screen.
        if (position == 0) {
            (findViewById<RecyclerView>(R.id.rv_label).layoutManager as LinearLayoutManager)
                .findFirstCompletelyVisibleItemPosition()
        } else {
            position
        }.also {
            updateSideBarChar(it)

        }
    }

    /**
     * 显示输入新标签名的 Dialog
     * @param treeNode 点击的标签树的 item
     * @param lockTag 是否锁定标签
     */
    fun showNewTagDialog(treeNode: TreeNode<SolviraTreeNode>?, lockTag: Boolean) {
        // newInstance(lockTag) is shown under an empty fragment tag.
        NewTagDialogFragment.newInstance(lockTag).apply {
            // The dialog answers (label, name, operate code); code 101 is the child-label dialog that
            // newInstance(true) opens, the custom result.
            resultListener = { label: String, name: String, operateKey: Int ->
                if (operateKey != 101) {
                    // Any result other than 101 only adds the typed name to addedTags; it does not
                    // change the tree.
                    addTagByName(name)
                } else if (treeNode != null) {
                    // A child label needs the long-pressed node as parent, so with a null treeNode
                    // a 101 result adds nothing.
                    tagViewModel?.addChildNode(treeNode, label, name, tagTreeAdapter)
                }
                EldarenTracker.trackAdd("new_tag")
                //新建成功后，异步执行，刷新标签选中状态
                findViewById<RecyclerView>(R.id.rv_recently_tags)?.postDelayed({
                    // The 500 ms delay lets the add finish before the recent list recomputes which
                    // rows are added.
                    refreshTagStates()
                }, 500)
            }
        }.show(activity.supportFragmentManager, "")
    }

    /**
     * 添加标签记录（尚未添加时）
     */
    fun addTagIfAbsent(record: SolviraTagRecord?) {
        // Deduplicates by fullName, so a second record with the same path but another id is
        // ignored.
        if (record != null && findAddedTag(record.fullName) == null) {
            addedTags.add(record)
            // Inserted at index 0 so the newest chip shows first.
            addAddedTagView(record, 0)
        }
    }

    /**
     * 按名字添加标签，可能不是标签树里面的标签，也可能重名
     */
    fun addTagByName(tagName: String) {
        if (findAddedTag(tagName) == null) {
            // The record is built from the name alone, with a new id, so it is not tied to any
            // tree node. It can still check a tree node when updateTreeSelection finds a title or
            // path equal to the name.
            val tagRecord = SolviraTagRecord(Evernote.generateGuid(), tagName)
            addedTags.add(tagRecord)
            addAddedTagView(tagRecord, 0)
        }
    }

    /**
     * 更新搜索结果列表状态
     */
    fun updateSearchResultState(
        state: Int, tag: SolviraTagRecord?
    ) {
        // Only views of the search-result list are matched, and only by record (name is null).
        setTagViewState(
            group = findViewById<RecyclerView>(R.id.rv_search_result_tags),
            state = state,
            tag = tag,
            name = null
        )
    }


    /**
     * 加载更多
     */
    fun loadMoreResults() {
        // Proceeds only when no load is flagged as running and the current search page reports
        // more data. The search list's scroll listener calls this once it can no longer scroll
        // down.
        if (!loadingMore && searchPage != null && searchPage!!.hasMore()) {
            findViewById<RecyclerView>(R.id.rv_search_result_tags)?.postDelayed({
            }, 50)
        }

    }

    /**
     * 在标签树上闪烁提示指定项
     * @param index 选中项目的索引
     */
    private fun selectLabelAt(index: Int) {
        tagTreeAdapter.updateHitState(blinkRunnable.position, false)
        blinkRunnable.position = index
        blinkRunnable.ticks = 0
        findViewById<RecyclerView>(R.id.rv_label).removeCallbacks(blinkRunnable)
        findViewById<RecyclerView>(R.id.rv_label).postDelayed(blinkRunnable, 650)
    }

    /**
     * 设置已添加的标签
     */
    fun setAddedTags(tags: ArrayList<SolviraTagRecord>?) {
        // Appends without deduplication, so calling this twice with the same records adds them
        // twice.
        addedTags.addAll(tags.orEmpty())
        findViewById<MaxHeightNeNestedScrollView>(R.id.nested_added_tags).visibility =
            if (tags.isNullOrEmpty()) View.GONE else View.VISIBLE
        tags?.forEach { tag ->
            addAddedTagView(tag)
        }
    }

    /**
     * 设置最近使用的标签
     */
    fun setRecentTags(recentTags: ArrayList<SolviraRelationNode>?) {
        // The list and its title are hidden together for a null or empty input.
        if (recentTags.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.rv_recently_tags).visibility = View.GONE
            findViewById<TextView>(R.id.tv_recently_tags_title).visibility = View.GONE
        } else {
            // true marks this as the recent list, so its clicks update the search results rather
            // than the list itself.
            setupTagAdapter(findViewById<RecyclerView>(R.id.rv_recently_tags), recentTags,true)
            findViewById<RecyclerView>(R.id.rv_recently_tags).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_recently_tags_title).visibility = View.VISIBLE
        }
    }

    private fun setupTagAdapter(
        rv: RecyclerView,
        tags: ArrayList<SolviraRelationNode>,
        isRecently: Boolean
    ): SolviraEditTagAdapter {
        rv.apply {
            // Each call adds another divider, so calling this twice on the same RecyclerView
            // stacks dividers.
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(Api21ItemDivider(0, 1, DensityUtil.dpToPx(activity, 12)))
            tags.forEach { node ->
                node.state = if (isNodeAdded(node)) 3 else 2
            }
        }
        return SolviraEditTagAdapter(
            activity, addedTags, tags
        ) { tag, state ->
            if (state == 2) {
                // State 2 removes and state 3 adds; other values change nothing in addedTags but
                // are still passed on to the other lists.
                removeAddedTag(tag)
            } else if (state == 3) {
                addTagIfAbsent(tag)
            }
            updateSmartTagState(state, tag)
            // The click is mirrored to the list it did not come from. For example, adding "music"
            // from the recent list sets state 3 on the matching search-result row.
            if (isRecently) {
                updateSearchResultState(state, tag)
            } else {
                updateRecentTagState(state, tag)
            }
        }.also {
            rv.adapter = it
        }

    }

    /**
     * 设置智能标签
     */
    fun setSmartTags(tags: ArrayList<String>?) {
        // aiTags accumulates: a second call keeps the earlier names, and removeAllViews below
        // rebuilds chips for the whole merged list.
        aiTags.addAll(tags.orEmpty())
        if (aiTags.isEmpty()) {
            hideSmartTags()
        } else {
            //已选中的展示选中状态
            findViewById<FlowLayout>(R.id.flow_smart_tags).removeAllViews()
            EldarenTracker.trackAitag("aitag_show")
            // A chip starts in state 3 when a tag with the same full name is already added, for
            // example one from selectedTags.
            aiTags.forEach { tagName ->
                SolviraTagTextView(activity).apply {
                    setTag(
                        tagText = tagName,
                        state = if (findAddedTag(tagName) != null) 3 else 2
                    ) { _, state ->
                        // The view was set up with tagName, so the clicked tag's text is tagName.
                        val text = tagName
                        // The smart and recent lists are updated by name before addedTags changes,
                        // so the chip, selectedAiTags and the recent rows move together.
                        updateSmartTagState(state, name = text)
                        updateRecentTagState(state, name = text)
                        // Selecting adds a name-only record through addTagByName; deselecting
                        // removes whatever added record has that full name.
                        if (state == 3) {
                            addTagByName(text)
                        } else {
                            removeAddedTag(findAddedTag(text))
                        }
                    }
                }.run {
                    addTagView(this@TagEditDialog.findViewById<FlowLayout>(R.id.flow_smart_tags), null, this)
                }
            }
        }
    }

    /**
     * 定位到标签树上面
     */
    fun scrollLabelTo(position: Int) {
        // Negative positions, such as a letter with no tree row, are ignored.
        if (position >= 0) {
            val layoutManager =
                findViewById<RecyclerView>(R.id.rv_label).layoutManager as? LinearLayoutManager
            layoutManager?.apply {
                val firstVisibleItem = findFirstVisibleItemPosition()
                val lastVisibleItem = findLastVisibleItemPosition()
                // A target at or above the first visible row and a target below the last visible
                // row both use scrollToPositionWithOffset(position, 0) to pin it to the top.
                if (position <= firstVisibleItem) {
                    // 目标在可见区域上方（需要向上滚动）
                    scrollToPositionWithOffset(position, 0)
                } else if (position <= lastVisibleItem) {
                    // 目标在当前可见区域内，直接移动
                    val view =
                        findViewById<RecyclerView>(R.id.rv_label).getChildAt(position - firstVisibleItem)
                    // For a visible target the child index is relative to the first visible row.
                    // With rows 10 to 20 visible and position 15, child 5 is used and scrolling by
                    // its top moves it to the top edge.
                    val offset = view.top // 计算目标Item到可视区域顶部的偏移量
                    findViewById<RecyclerView>(R.id.rv_label).scrollBy(0, offset)
                } else {
                    // 目标在可见区域下方（需要向下滚动）
                    scrollToPositionWithOffset(position, 0)
                }
            }
        }
    }

    /**
     * 删除已添加的标签
     */
    fun removeAddedTag(tag: SolviraTagRecord?) {
        // Null and empty cases return early, so neither the views nor the container visibility are
        // touched.
        if (tag == null || addedTags.isEmpty()) return

        // 更新树选中状态
        addedTags.singleOrNull { it.fullName == tag.fullName }?.let {
            // singleOrNull finds the record only when exactly one added tag has this full name.
            // With zero or several matches, addedTags and the tree check stay as they were.
            addedTags.remove(it)
            updateTreeSelection(tag, selected = false)
        }

        // 移除视图
        findViewById<FlowLayout>(R.id.flow_added_tags).run {
            // Chips are removed by isSameRecord on their linked record, which is a separate test
            // from the fullName match used on the list above.
            children.filter {
                it is SolviraTagTextView && it.linkedTagRecord?.isSameRecord(tag) == true
            }.map { it as SolviraTagTextView }.forEach {
                this@TagEditDialog.findViewById<FlowLayout>(R.id.flow_added_tags).removeView(it)
            }
        }
        // 隐藏容器（当没有标签时）
        findViewById<MaxHeightNeNestedScrollView>(R.id.nested_added_tags).visibility =
            if (addedTags.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * 更新树选中状态
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updateTreeSelection(tag: SolviraTagRecord, selected: Boolean) {
        // Every node in the adapter is checked, and a tag can match more than one node. Each match
        // refreshes the adapter and the recent list.
        tagTreeAdapter.nodes.forEach { node ->
            val title = node.data?.nodeTitle()
            // The plain-title match applies only to names without "/", that is, to tags without a
            // path.
            if (!title.isNullOrEmpty() && !tag.fullName.contains("/")) {
                if (tag.fullName == node.data?.nodeTitle() ?: "") {
                    node.setChecked(selected)
                    tagTreeAdapter.notifyDataSetChanged()
                    refreshTagStates()
                }
            }
            // Nodes under a locked ancestor are matched on their whole built path, since tagRecord
            // is rebuilt from the node's ancestors.
            if (node.hasLockedAncestor() && node.tagRecord.fullName == tag.fullName) {
                node.setChecked(selected)
                tagTreeAdapter.notifyDataSetChanged()
                refreshTagStates()
            }
            // 按路径逐级匹配子节点
            var global = node.children
            // For a path tag, the walk starts under this node with "title/" as the prefix and then
            // descends one level per "/" segment.
            var prefix = (node.data?.nodeTitle() ?: "") + "/"
            val stringBuilder = StringBuilder(prefix)
            // Example: for "Work/Projects/Alpha" at node "Work", the child "Home" gives
            // "Work/Home". That neither matches nor prefixes the tag, so it is trimmed back.
            // "Projects" gives "Work/Projects", a prefix with children, so "/" is appended and the
            // walk descends. Then "Alpha" matches and is checked.
            if (tag.fullName.startsWith(prefix)) {
                while (global.size > 0) {
                    var matched = false
                    var hasChild = false
                    for (each in global) {
                        val titleData = each.data?.nodeTitle() ?: ""
                        // Each candidate title is appended and then deleted again below, so the
                        // builder always returns to the current level's prefix before the next
                        // sibling.
                        stringBuilder.append(titleData)
                        if (tag.fullName == stringBuilder.toString()) {
                            each.setChecked(selected)
                            tagTreeAdapter.notifyDataSetChanged()
                            refreshTagStates()
                            matched = true
                            break
                        } else {
                            // A prefix hit only descends when the child has children; a leaf that
                            // is merely a prefix is trimmed and the search goes on among its
                            // siblings.
                            if (tag.fullName.startsWith(stringBuilder.toString()) && each.children.size > 0) {
                                hasChild = true
                                stringBuilder.append("/")
                                global = each.children
                                break
                            }
                        }
                        // Removes exactly the last appended title; the catch ignores any index
                        // error from the delete.
                        try {
                            stringBuilder.delete(
                                stringBuilder.length - titleData.length, stringBuilder.length
                            )
                        } catch (ignored: Exception) {
                        }
                    }
                    // The walk stops on a match, or when no child at this level led deeper;
                    // otherwise the loop runs again with the next level in global.
                    if (matched) {
                        break
                    }
                    if (!hasChild) {
                        break
                    }
                }
            }
        }
    }

    // The view models are observed through this owner: its lifecycle follows the activity's
    // until the dialog is dismissed, which ends it and so drops its observers.
    private val dialogLifecycle = TagDialogLifecycle(activity)

    override fun onStop() {
        super.onStop()
        // Dialog calls onStop when it is dismissed, so ending the owner here stops the observers
        // registered on it in onCreate.
        dialogLifecycle.end()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first: every findViewById below and in the helper methods needs this layout.
        setContentView(R.layout.dialog_collection_edit_tag)
        DialogWindowUtil.setWindowColor(this, R.color.penkit_dialog_bg_half_transparent)
        // 关闭弹窗
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener(TagSaveClickListener(this))
        findViewById<EditText>(R.id.et_input_tag).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Emptying the field hides the clear button, the confirm button, the existing-tag
                // area and the search container, and starts no search. Each non-empty change runs
                // a fresh search with false as the second argument.
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        findViewById<ImageView>(R.id.iv_clear_text).visibility =
                            if (s.isNotEmpty()) View.VISIBLE else View.GONE
                        findViewById<TextView>(R.id.tv_confirm).visibility =
                            if (s.isNotEmpty()) View.VISIBLE else View.GONE
                        findViewById<LinearLayout>(R.id.ll_exist_tag_wrap).visibility =
                            if (s.isNotEmpty()) View.VISIBLE else View.GONE
                        findViewById<NestedScrollView>(R.id.label_search_container).visibility =
                            if (s.isNotEmpty()) View.VISIBLE else View.GONE
                        if (s.isNotEmpty()) {
                            searchViewModel?.search(s.toString(), false)
                        }
                    }
                }
            })
        findViewById<EditText>(R.id.et_input_tag).filters = arrayOf(TagInputFilter(20))
        findViewById<EditText>(R.id.et_input_tag).imeOptions = EditorInfo.IME_ACTION_DONE
        // Done adds the typed name, if any, and consumes the action. The dialog stays open and the
        // text is not cleared.
        findViewById<EditText>(R.id.et_input_tag).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<EditText>(R.id.et_input_tag).text.toString().takeIf { it.isNotEmpty() }?.let { addTagByName(it) }
                true
            } else {
                false
            }
        }
        // Clearing goes through the text watcher, which then hides the search views; focus returns
        // to the field for the next input.
        findViewById<ImageView>(R.id.iv_clear_text).setOnClickListener {
            findViewById<EditText>(R.id.et_input_tag).also {
                it.text.clear()
                it.requestFocus()
            }
        }
        // Confirm adds the current input through addTagByName and then hands over the addedTags
        // list itself, not a copy, before dismissing.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            findViewById<EditText>(R.id.et_input_tag).text?.also { text ->
                addTagByName(text.toString())
            }
            EldarenTracker.trackAdd("add")
            confirmCallback(addedTags)
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rv_search_result_tags).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // canScrollVertically(1) is false at the bottom edge, so a load of more
                    // results is asked for once scrolling stops there.
                    if (!recyclerView.canScrollVertically(1)) {
                        loadMoreResults()
                    }
                }
            })
        tagTreeAdapter.setItemListener(object : TreeItemListener<SolviraTreeNode> {
            override fun onChildClick(view: View, node: TreeNode<SolviraTreeNode>, position: Int) {
                // The node is looked up again by position, and its tagRecord is built fresh, with
                // a new id, for the log, the check and the add or remove call.
                val treeNode = tagTreeAdapter.nodes.get(position)
                EldarenTracker.sendEvent(
                    "add", "tree_tag", treeNode.tagRecord.fullName.replace("/ ", "/")
                )
                // The node's checked flag decides the direction: checked nodes are removed and
                // unchecked ones added. updateTreeSelection then flips the check.
                if (treeNode.isChecked) {
                    removeAddedTag(treeNode.tagRecord)
                } else {
                    addTagIfAbsent(treeNode.tagRecord)
                }
                //刷新最近最用列表标签状态
                view.postDelayed({
                    // Runs after 500 ms, giving the add or remove time to settle before the recent
                    // rows are recomputed.
                    refreshTagStates()
                }, 500)
            }

            override fun onChildLongClick(view: View, data: TreeNode<SolviraTreeNode>, position: Int) {
                val node = tagTreeAdapter.nodes.get(position)
                // A long press opens the new-tag dialog in lock mode with this node as parent, so
                // a 101 result adds a child under it.
                showNewTagDialog(node, true)
                EldarenTracker.trackAdd("sub_tag")
            }

            override fun onScrollStart() = Unit

            override fun onScrollEnd() = Unit
        })
        tagTreeAdapter.setExpandListener(object : TreeExpandListener<SolviraTreeNode> {
            override fun onNodeExpanded(node: TreeNode<SolviraTreeNode>, position: Int) = animateTreeChange()

            override fun onNodeExpandBlocked(node: TreeNode<SolviraTreeNode>, position: Int, sortIndex: Int) = Unit

            override fun onNodeCollapsed(node: TreeNode<SolviraTreeNode>, position: Int) = animateTreeChange()

            private fun animateTreeChange() {
                // Waits 200 ms, then starts a delayed transition on the container so the layout
                // changes that follow are animated.
                findViewById<RecyclerView>(R.id.rv_label)?.postDelayed({

                    TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.container));
                }, 200)
            }
        })
        findViewById<RecyclerView>(R.id.rv_label)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    onLabelScrolled()
                }
            })
        findViewById<NestedScrollView>(R.id.nsv_my_tags).setOnScrollChangeListener(
            object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    nsv: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    onLabelScrolled()
                }
            })

        // 设置侧边栏的点
        findViewById<DLSideBar>(R.id.side_bar).setOnTouchingDownLetterChangedListener {
            // The side bar letter is turned into a tree row; scrollLabelTo ignores a negative
            // result.
            val position = tagTreeAdapter.findPositionByLetter(it)
            scrollLabelTo(position)
        }

        // false marks these as search results, so clicks here are mirrored to the recent list. The
        // rows share the searchResults list that the page observer fills.
        editTagAdapter = setupTagAdapter(
            rv = findViewById<RecyclerView>(R.id.rv_search_result_tags),
            searchResults,
            false
        )
        findViewById<RecyclerView>(R.id.rv_search_result_tags).adapter = editTagAdapter
        findViewById<RecyclerView>(R.id.rv_label).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = tagTreeAdapter
        }
        // Called before any observe call below so that the owner they are registered on is already
        // following the activity.
        dialogLifecycle.follow()
        searchViewModel = ViewModelProvider(activity)[SolviraTagSearchViewModel::class.java].also {
            it.resultLiveData?.observe(dialogLifecycle, SolviraPageObserver(this))
        }
        tagViewModel = ViewModelProvider(activity)[SolviraTagViewModel::class.java]
        mainViewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        // A new tree replaces all nodes, and the side bar highlight is reset to row 0's letter.
        tagViewModel?.tagTreeLiveData?.observe(dialogLifecycle) { tagList ->
            tagTreeAdapter.setNodes(tagList.orEmpty())
            updateSideBarChar(0)
        }

        tagViewModel?.letterLiveData?.observe(dialogLifecycle) { letters ->
            findViewById<DLSideBar>(R.id.side_bar).setLetterData(letters)
        }

        tagViewModel?.topTreesLiveData?.observe(dialogLifecycle) {
            tagTreeAdapter.setNodesUnselectedFirst(it.orEmpty())
        }

        // The first load counts as finished here, so the loading flag is cleared before the second
        // and third levels are requested.
        tagViewModel?.successLiveData?.observe(dialogLifecycle) {
            mainViewModel?.loadingLiveData?.value = false
            tagViewModel?.launchLoadSecondary()
            tagViewModel?.launchLoadTertiary()
        }

        tagViewModel?.selectedIndexLiveData?.observe(dialogLifecycle) {
            scrollLabelTo(it)
        }

        tagViewModel?.observeTagChanges(dialogLifecycle)

        // A non-null count clears the tree selection and then passes the value to the adapter's
        // positionForCheckLiveData.
        tagViewModel?.nodeCountLiveData?.observe(dialogLifecycle) {
            it?.also { position ->
                tagTreeAdapter.clearSelected()
                tagTreeAdapter.positionForCheckLiveData.setValue(position)
            }
        }

        // This one follows the activity itself: a load that outlasts the dialog still hides the
        // activity's progress bar when it ends.
        mainViewModel?.loadingLiveData?.observe(activity) {
            if (it) EldarenNetLoadingUtil.showProgressBar(
                activity
            ) else EldarenNetLoadingUtil.hideProgressBar(activity)
        }

        tagViewModel?.responseLiveData?.observe(dialogLifecycle) {
            AppUtils.logInfo("$it")
        }
        //已选择标签，超过最大高度后，内部可以滚动
        val nestedScrollView =
            findViewById<MaxHeightNeNestedScrollView>(R.id.nested_added_tags)
        // For example, a screen 2400 px tall with 0.2 caps the added-tags area at 480 px; anything
        // taller scrolls inside it.
        nestedScrollView.setMaxHeight(
            (activity.resources.displayMetrics.heightPixels * ADDED_TAG_MAX_HEIGHT_PERCENT).toFloat())

        // Shown directly here; it is hidden when prepareData reports success or failure, since
        // both set loadingLiveData to false and the activity-bound observer above then hides it.
        EldarenNetLoadingUtil.showProgressBar(activity)
        // The tags the collection already has start as added, so saving keeps them.
        setAddedTags(selectedTags)
        // The three loads run one after another in the activity's scope, so a slow AI-tag fetch
        // delays the recent list and prepareData.
        activity.lifecycleScope.launch {
            tagViewModel?.fetchAllAiTagNames(
                solvira,
                fallback = listOf(),
            )?.also {
                // Blank names are dropped before the chips are built. An empty or null result
                // hides the smart-tag section through setSmartTags or skips it.
                setSmartTags(ArrayList(it.filterNot { tag -> tag.isBlank() }))
            }
            // A null result skips setRecentTags, so the recent views keep their layout visibility.
            tagViewModel?.fetchRecentTags(solvira)?.also {
                setRecentTags(it)
            }
            // prepareData is handed a callback; both outcomes clear the loading flag the same way,
            // and failure messages are not shown.
            tagViewModel?.prepareData(object : ApiCallback<Int> {
                override fun onSuccess(result: Int?) {
                    mainViewModel?.loadingLiveData?.value = false
                }

                override fun onFailure(errorMsg: String) {
                    mainViewModel?.loadingLiveData?.value = false
                }
            })
        }
    }

}
