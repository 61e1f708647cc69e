/*
 * Shows the user's tags as a draggable, expandable tree in a RecyclerView, with a letter side bar
 * for jumping between sections and pull-to-refresh. Data flows one way: the fragment asks
 * SolviraTagViewModel to load, and observers on its LiveData feed TagTreeAdapter, switch between
 * the empty and content layouts, drive the side bar, and scroll to or highlight a located row. The
 * side bar follows scrolling through updateSideBarByFirstVisible, and touching a letter scrolls
 * back through scrollToPosition. Bus events, subscribed from onCreate to onDestroy, trigger
 * reloads or a node move, while the app bar listener and the highlight runnable live only between
 * onViewCreated and onDestroyView.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.Keep
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.observe
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bus.RxBus as EventDispatcher
import app.eldaren.util.EldarenUtils
import app.util.AppUtils
import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTag
import com.evernote.ui.EvernoteFragment
import com.evernote.util.ToastUtils
import com.google.android.exoplayer2.util.UiUtils
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.TagTreeAdapter
import com.obnevio.eldaren.tab.MainViewModel
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.SolviraTagViewModel
import com.obnevio.eldaren.widget.LabelOperatePopup
import com.obnevio.eldaren.widget.tree.TreeIndentConfig
import com.obnevio.eldaren.widget.tree.BaseTreeViewHolder
import com.obnevio.eldaren.widget.tree.TreeExpandListener
import com.obnevio.eldaren.widget.tree.TreeMoveListener
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode
import com.obnevio.eldaren.widget.tree.drag.DragCallbackV3
import com.obnevio.rxbus.RxBusSubscribe

class SolviraTagFragment : EvernoteFragment() {
    /**
     * Each of these getters runs findViewById again on every access and goes through requireView,
     * so they may only be read while the view exists, between onViewCreated and onDestroyView;
     * anywhere else they throw.
     */
    private val refresh_layout get() = requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout)!!
    private val cl_no_tag get() = requireView().findViewById<View>(R.id.cl_no_tag)!!
    private val tv_no_tag_count get() = requireView().findViewById<android.widget.TextView>(R.id.tv_no_tag_count)!!
    private val cl_no_label get() = requireView().findViewById<View>(R.id.cl_no_label)!!
    private val cl_label_content get() = requireView().findViewById<View>(R.id.cl_label_content)!!
    private val rv_label get() = requireView().findViewById<RecyclerView>(R.id.rv_label)!!
    private val side_bar get() = requireView().findViewById<com.obnevio.eldaren.widget.DLSideBar>(R.id.side_bar)!!
    /**
     * Scoped to this fragment, whereas mainViewModel below is shared with the host activity and
     * carries signals from it.
     */
    private val solviraTagViewModel by viewModels<SolviraTagViewModel>()
    private val mainViewModel by activityViewModels<MainViewModel>()
    private var popupWindow: LabelOperatePopup? = null
    private var offsetListener: AppBarLayout.OnOffsetChangedListener? = null

    // Scroll to the top once, when the first tag tree arrives
    private var shouldScrollToTop = true

    /**
     * The same instance as solviraTagViewModel, exposed at module scope.
     */
    internal val viewModel: SolviraTagViewModel
        get() = solviraTagViewModel

    /**
     * Lazy because reading resources needs the fragment to be attached; it is first read when
     * tagAdapter is built. The max padding is the screen width in pixels minus the converted 13,
     * and the min padding is the sum of the converted 60 and 28.
     */
    private val treeCallbacks: TreeIndentConfig by lazy {
        object : TreeIndentConfig {
            override fun getMaxPadding() =
                resources.displayMetrics.widthPixels - UiUtils.dpToPx(13)

            override fun getMinPadding() = UiUtils.dpToPx(60) + UiUtils.dpToPx(28)

            override fun getIndentWidth() = UiUtils.dpToPx(17)

            override fun getLevelOffset() = 1
        }
    }

    internal val tagAdapter: TagTreeAdapter by lazy {
        TagTreeAdapter(treeCallbacks)
    }

    /**
     * Looked up in the host activity on first access and then cached, so a null found then stays
     * null for this fragment's life.
     */
    private val appBarLayout by lazy {
        activity?.findViewById<AppBarLayout>(R.id.app_bar)
    }

    override fun getDialogId() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bus registration spans the whole fragment lifetime, so the subscriber methods below
        // can run while no view exists.
        EventDispatcher.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_label, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The app bar belongs to the activity and outlives this view, so its listener has to be
        // removed here. Otherwise a later offset change would reach refresh_layout through
        // requireView and throw.
        offsetListener?.let { appBarLayout?.removeOnOffsetChangedListener(it) }
        offsetListener = null
        // Drops any pending highlight step, because run() reaches rv_label, which needs a live
        // view.
        rv_label.removeCallbacks(scrollRunnable)
    }

    override fun onDestroy() {
        EventDispatcher.getDefault().unregister(this)
        super.onDestroy()
    }

    // Toggles the highlight of the located tag four times, 650 ms apart
    private val scrollRunnable = object : Runnable {
        // The adapter position being highlighted, or -1 when there is none; in that case run()
        // makes one update and does not repost.
        var position: Int = -1
        // The number of toggles already made. With count%2==0 the sequence is on, off, on, off for
        // counts 0 to 3, and at count 4 it stops.
        var count = 0
        override fun run() {
            if (count >= 4) {
                return
            }
            tagAdapter.updateHitState(position, count % 2 == 0)
            AppUtils.logInfo("$TAG, run: time = $count")
            count++
            if (position != -1) {
                rv_label.postDelayed(this, 650)
            }
        }
    }

    private fun updateSideBarByFirstVisible() {
        rv_label.run {
            // The cast relies on the LinearLayoutManager set in onViewCreated. The returned
            // position is -1 when no row is fully visible, and it is passed on as is.
            val manager = layoutManager as LinearLayoutManager
            val firstItem = manager.findFirstCompletelyVisibleItemPosition()
            updateSideBarChar(firstItem)
        }
    }

    private fun updateSideBarChar(itemPosition: Int) {
        val firstChar = tagAdapter.getSectionLetter(itemPosition)
        AppUtils.logInfo("onScrolled: first char = $firstChar")
        side_bar.setSelectChar(firstChar.toString())
    }

    override fun onResume() {
        super.onResume()
        // Sends the "tag"/"show" event with no extra value each time the screen comes to the
        // front.
        EldarenTracker.sendEvent("tag", "show", null)
        // Every resume reloads the full tree and the pinned tags.
        viewModel.launchLoadSecondary()
        viewModel.launchLoadTertiary()
        viewModel.launchLoadAll()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_label.run {
            layoutManager = LinearLayoutManager(context)
            adapter = tagAdapter
        }
        refresh_layout.setOnRefreshListener {
            viewModel.launchLoadAll()
        }
        // Dragging is started by hand from onDragStart below, through this ItemTouchHelper, and
        // not by a long-press default.
        val callback = DragCallbackV3(tagAdapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(rv_label)
        tagAdapter.setMoveListener(object : TreeMoveListener<SolviraTreeNode> {
            override fun onNodeParentChanged(node: TreeNode<SolviraTreeNode>, newParent: TreeNode<SolviraTreeNode>?) = Unit

            override fun onDragStart(holder: BaseTreeViewHolder<SolviraTreeNode>) {
                // Any open operation popup is closed before its row starts to move.
                dismissPopupWindow()
                itemTouchHelper.startDrag(holder)
            }
        })
        tagAdapter.setItemListener(TagTreeListener(this))
        tagAdapter.setExpandListener(object : TreeExpandListener<SolviraTreeNode> {
            override fun onNodeExpanded(node: TreeNode<SolviraTreeNode>, position: Int) {
                updateSideBarByFirstVisible()
            }

            // this@SolviraTagFragment is needed because a plain this here would be the anonymous
            // listener. A new delegate is created for each blocked expand.
            override fun onNodeExpandBlocked(node: TreeNode<SolviraTreeNode>, position: Int, sortIndex: Int) =
                SolviraTagTreeExpandListener(this@SolviraTagFragment).onNodeExpandBlocked(node, position, sortIndex)

            override fun onNodeCollapsed(node: TreeNode<SolviraTreeNode>, position: Int) {
                updateSideBarByFirstVisible()
            }
        })
        side_bar.setOnTouchingLetterChangedListener {
            // Only the first row whose section letter matches is scrolled to (-1: none matches).
            val index = tagAdapter.findPositionByLetter(it)
            if (index != -1) {
                scrollToPosition(index)
            }
        }
        rv_label.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updateSideBarByFirstVisible()
            }
        })
        appBarLayout?.let {
            // Pull-to-refresh is allowed only while the app bar is fully expanded: at offset 0 it
            // is on, and once collapsing starts the offset turns negative and refresh is turned
            // off.
            val listener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                refresh_layout.setEnableRefresh(verticalOffset == 0)
            }
            offsetListener = listener
            it.addOnOffsetChangedListener(listener)
        }
        cl_no_tag.setOnClickListener(NoTagClickListener(this))
        viewModel.tagTreeLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                // The pinned rows stay at the front: the pinned load may land before or after this one.
                tagAdapter.setNodesLockedFirst(it)
                // postValue is asynchronous, so the empty or content layout switches on a later
                // main-thread pass. An empty adapter shows cl_no_label.
                viewModel.loadingState.postValue(tagAdapter.itemCount <= 0)
                refresh_layout.finishRefresh()
            }
        }
        viewModel.letterLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                // Each letter is turned into a one-character string for the side bar, and the
                // selection is then synced to the current scroll position.
                side_bar.setSelectableChars(Array(it.size) { i ->
                    it[i].toString()
                })
                updateSideBarByFirstVisible()
            }
        }
        viewModel.scrollIndexLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                // The count is shown in tv_no_tag_count, and the row is hidden when the count is
                // 0.
                cl_no_tag.isVisible = it != 0
                tv_no_tag_count.text = it.toString()
            }
        }
        viewModel.topTreesLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                tagAdapter.setNodesUnselectedFirst(it)
                viewModel.loadingState.postValue(tagAdapter.itemCount <= 0)
                refresh_layout.finishRefresh()
                if (shouldScrollToTop) {
                    scrollToPosition(0)
                    updateSideBarChar(0)
                    shouldScrollToTop = false
                }
            }
        }
        viewModel.loadingState.observe(viewLifecycleOwner) {
            if (it != null) {
                cl_no_label.visibility = if (it) View.VISIBLE else View.GONE
                cl_label_content.visibility = if (it) View.GONE else View.VISIBLE
            }
        }
        viewModel.successLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                // Any non-null value hides the collect counts and reloads all three data sets,
                // just as onResume does.
                tagAdapter.setCollectNumVisible(false)
                viewModel.launchLoadSecondary()
                viewModel.launchLoadTertiary()
                viewModel.launchLoadAll()
            }
        }
        viewModel.selectedIndexLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                AppUtils.logInfo("initObserve: location position = $it")
                // The app bar is collapsed first, so the scrolled row is not hidden under it.
                appBarLayout?.setExpanded(false)
                scrollToPosition(it)
                // The highlight on the previous target is cleared before the new one takes over.
                // The counter is reset and pending steps are removed, so only one blink sequence
                // runs: toggles land about 650, 1300, 1950 and 2600 ms after this point.
                tagAdapter.updateHitState(scrollRunnable.position, false)
                scrollRunnable.position = it
                scrollRunnable.count = 0
                rv_label.removeCallbacks(scrollRunnable)
                rv_label.postDelayed(scrollRunnable, 650)
            }
        }
        viewModel.observeTagChanges(viewLifecycleOwner)
        viewModel.nodeCountLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                // A negative value is ignored by scrollToPosition.
                scrollToPosition(it)
            }
        }
        mainViewModel.loadingLiveData.observe(viewLifecycleOwner) {
            // The flag is set back to false after it is handled, because LiveData gives its last
            // value to each new observer and would otherwise reopen the dialog when the view is
            // recreated. An empty node with isChild false gives operation code 100.
            if (it == true) {
                showNewTagDialog(TreeNode(), false)
                mainViewModel.loadingLiveData.value = false
            }
        }
        viewModel.responseLiveData.observe(viewLifecycleOwner) {
            if (it != null && !it.isSuccess()) {
                // A failure without a status shows nothing. Code 0 shows the message as it was
                // sent, and any other code shows the mapped string resource.
                it.status?.run {
                    if (code == 0) {
                        ToastUtils.showText(message, Toast.LENGTH_LONG)
                    } else {
                        ToastUtils.showLong(EldarenUtils.getErrorStringRes(this))
                    }
                }
            }
        }
    }

    @RxBusSubscribe
    @Keep
    fun locationLabel(info: SolviraRelationNode) {
        Log.i(TAG, "locationLabel: info = ${info.self?.fullName}")
        Log.i(TAG, "locationLabel: parent info = ${info.parent?.tagName}")
        Log.i(TAG, "locationLabel: root info = ${info.root?.tagName}")
        // Any missing id becomes -1L before it is handed, together with the adapter, to moveNode.
        viewModel.moveNode(info.self?.tagId ?: -1L, info.parent?.tagId ?: -1L, info.root?.tagId ?: -1L, tagAdapter)
    }

    @RxBusSubscribe
    @Keep
    fun receiveSolviraEvent(eventBean: SolviraEventBean) {
        // The event's contents are not read; any event just reloads the full tree.
        viewModel.launchLoadAll()
    }

    internal fun scrollToPosition(position: Int) {
        // Negative positions, such as the -1 sent when nothing matches, are ignored.
        if (position < 0) {
            return
        }
        val rv = rv_label
        val manager = rv.layoutManager
        if (manager is LinearLayoutManager) {
            val firstItem = manager.findFirstVisibleItemPosition()
            val lastItem = manager.findLastVisibleItemPosition()
            when {
                // This branch also covers the first visible row when it is only partly shown,
                // which snaps it to the top.
                position <= firstItem -> {
                    // 目标项在当前可见项的上面 则向上滚动
                    manager.scrollToPositionWithOffset(position, 0)
                }
                position <= lastItem -> {
                    // 目标项已经在当前可见项中 则获取需要滚动的距离 并将其滚动
                    val top = rv.getChildAt(position - firstItem).top
                    rv.scrollBy(0, top)
                }
                else -> {
                    // 目标项在当前可见项的下面 直接滚动到相应位置
                    manager.scrollToPositionWithOffset(position, 0)
                }
            }
        }
    }

    /** The operation popup, made on the first long click and reused after that. */
    internal fun getPopupWindow() = popupWindow

    internal fun setPopupWindow(popup: LabelOperatePopup?) {
        popupWindow = popup
    }

    internal fun viewModelOf() = viewModel

    internal fun tagAdapterOf() = tagAdapter

    /** The view with [id] in this fragment's layout; null before the view exists. */
    internal fun getCachedView(id: Int): View? = view?.findViewById(id)

    /**
     * Safe to call when no popup has been made yet; a popup that is not showing is left alone.
     */
    fun dismissPopupWindow() {
        popupWindow?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    fun showNewTagDialog(node: TreeNode<SolviraTreeNode>?, isChild: Boolean) {
        val dialog = NewTagDialogFragment()
        dialog.arguments = Bundle().apply {
            // The operation code is 101 for a sub-tag of node and 100 for a tag beside it.
            putInt("OPERATE_KEY", if (isChild) 101 else 100)
        }
        // The handler receives the node and isChild, and the dialog is shown under the child
        // fragment manager with an empty tag.
        dialog.resultListener = TagCreateHandler(this, isChild, node)
        dialog.show(childFragmentManager, "")
    }

    companion object {

        /**
         * The full class name, used as the log tag for locationLabel and the highlight runnable.
         */
        val TAG = SolviraTagFragment::class.java.name
    }

    /**
     * A fixed name, independent of the class name.
     */
    override fun getFragmentName(): String = "EldarenLabelFragment"
}
