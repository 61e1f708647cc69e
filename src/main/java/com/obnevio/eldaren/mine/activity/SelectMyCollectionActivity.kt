/*
 * A screen that lists the user's collections in a paged list for selection, backed by a view model
 * that is given the solviraId intent extra. onCreate binds the view model, stores the extra and
 * builds the list. This sets a layout manager by device type, a paging adapter with load-state
 * listeners and a footer, a refresh handler and LiveData observers. The internal companion
 * functions let other classes in the module switch the empty view, reload the list and reach the
 * private binding, adapter and view model.
 */
package com.obnevio.eldaren.mine.activity

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.util.ActionBarUtils
import com.evernote.util.TabletUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.LayoutActivitySelectCollectionBinding
import com.obnevio.eldaren.mine.adapter.FooterLoadAdapter
import com.obnevio.eldaren.mine.adapter.MyCollectionListAdapter
import com.obnevio.eldaren.mine.viewmodel.SelectMyCollectionViewModel
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.widget.SpaceItemDecoration
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger2 as Logger

class SelectMyCollectionActivity : BaseTitleBarActivity() {
    /**
     * Created from mRootView on first access, so that access must wait until mRootView is set;
     * onCreate first reads it right after super.onCreate. The result is nullable, hence the safe
     * calls throughout.
     */
    val binding by lazy { DataBindingUtil.bind<LayoutActivitySelectCollectionBinding>(mRootView) }

    /**
     * Scoped to this activity, so the view model and its paging state survive configuration
     * changes.
     */
    private val viewModel by viewModels<SelectMyCollectionViewModel>()

    /**
     * Set in initViews; until then the companion accessors and refreshAdapter see null.
     */
    private var adapter: MyCollectionListAdapter? = null

    override fun getTitleText(): String {
        return resources.getString(R.string.txt_title_add_my_collection)
    }

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_main_bg))
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_activity_select_collection
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is assigned before initViews so layout expressions can use it from the
        // start.
        binding?.viewModel = viewModel
        // The extra may be absent, in which case null is stored as the note.
        viewModel.note = intent.getStringExtra("solviraId")
        // Runs after the note is stored, so everything initViews starts already has it.
        initViews()
    }

    private fun initViews() {
        val logger = Logger.instance
        // The level check skips building and sending the message when that level is disabled.
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "addCollection: initViews")
        }
        binding?.recyclerView?.addItemDecoration(
            SpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.d_10))
        )
        // Tablets get a two-column grid and phones a single-column list; the same spacing
        // decoration applies to both.
        binding?.recyclerView?.layoutManager = if (TabletUtils.isTablet()) {
            GridLayoutManager(this, 2)
        } else {
            LinearLayoutManager(this)
        }
        // Selections in the list are reported through the view model's selectionListener.
        adapter = MyCollectionListAdapter(this, viewModel.selectionListener)
        adapter?.addLoadStateListener(LoadStateShowEmptyListener(this))
        adapter?.addLoadStateListener(RefreshLoadStateHandler(this))
        // The recycler view holds the wrapping adapter that withLoadStateFooter returns, not
        // MyCollectionListAdapter itself, so refreshAdapter's swap reuses that wrapper with its
        // footer.
        binding?.recyclerView?.adapter = adapter?.withLoadStateFooter(FooterLoadAdapter(this))
        lifecycleScope.launch {
            // collectLatest cancels an unfinished submitData when a newer PagingData arrives, and
            // lifecycleScope stops collection when the activity is destroyed.
            viewModel.pagingFlow.collectLatest { adapter?.submitData(it) }
        }
        binding?.refreshLayout?.setOnRefreshListener(SelectCollectionRefreshListener(this))
        // These observers are tied to the activity's lifecycle, so they only receive values while
        // it is started.
        viewModel.getLoading().observe(this, SelectCollectionLoadingObserver(this))
        viewModel.getErrorMessage().observe(this, MineToastObserver)
        viewModel.publishEvent.observe(this, SelectCollectionFinishObserver(this))
        // The show event is sent each time initViews runs, which includes every recreation of the
        // activity.
        EldarenTracker.trackEvent("collection_add_show", "show")
    }

    companion object {
        internal fun showEmptyView(activity: SelectMyCollectionActivity) {
            val logger = Logger.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "addCollection: showEmptyView")
            }
            // Returning early when already visible makes repeated calls skip the restyling. A null
            // binding yields null here, so the calls below then do nothing.
            if (activity.binding?.emptyView?.visibility == View.VISIBLE) return
            // The title button is disabled and grayed, and pull-to-refresh is turned off while
            // there is nothing to select.
            activity.binding?.titleView?.isEnabled = false
            activity.binding?.titleView?.setTextColor(Color.WHITE)
            activity.binding?.titleView?.setBackgroundResource(R.drawable.bg_b9babb_corner_20)
            activity.binding?.refreshLayout?.isEnabled = false
            activity.binding?.emptyView?.visibility = View.VISIBLE
            activity.binding?.emptyView?.setBackgroundColor(
                ContextCompat.getColor(
                    activity,
                    R.color.eldaren_main_bg
                )
            )
            // Setting any listener makes the empty view clickable, so taps on it are consumed
            // instead of reaching views behind it.
            activity.binding?.emptyView?.setOnClickListener {

            }
            val emptyTextView: TextView? = activity.binding?.emptyView?.findViewById(R.id.empty_list_text)
            // getDimension already returns pixels, so the size is set in pixel units to avoid
            // scaling it twice.
            emptyTextView?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimension(R.dimen.s_12)
            )
            emptyTextView?.text = activity.resources.getString(R.string.txt_tip_empty_collection)

            val iv = activity.binding?.emptyView?.findViewById<ImageView>(R.id.empty_list_image_view)
            iv?.visibility = View.VISIBLE
            iv?.setImageResource(R.drawable.ic_logo_star)
        }

        internal fun hideEmptyView(activity: SelectMyCollectionActivity) {
            val logger = Logger.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "addCollection: hideEmptyView")
            }
            // Only GONE counts as hidden, so an INVISIBLE empty view still goes through the
            // restore below.
            if (activity.binding?.emptyView?.visibility == View.GONE) return
            // This undoes the title and refresh changes from showEmptyView; the empty view's text
            // and image are left as set, since it is hidden anyway.
            activity.binding?.titleView?.isEnabled = true
            activity.binding?.titleView?.setTextColor(
                ContextCompat.getColor(activity, R.color.c_fff_night_000)
            )
            activity.binding?.titleView?.setBackgroundResource(R.drawable
                .bg_282829_night_fff_corner_20)
            activity.binding?.refreshLayout?.isEnabled = true
            activity.binding?.emptyView?.visibility = View.GONE
        }

        internal fun refreshAdapter(activity: SelectMyCollectionActivity) {
            val logger = Logger.instance
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "addCollection: doRefresh")
            }
            // Swapping the adapter for itself with true recycles the current rows, so they are
            // rebound from scratch. The paging refresh then reloads the data from its first page.
            activity.binding?.recyclerView?.let { it.swapAdapter(it.adapter, true) }
            activity.adapter?.refresh()
        }

        /**
         * These accessors expose private members to other classes in the module; getAdapter
         * returns null until initViews has run.
         */
        internal fun getRootView(activity: SelectMyCollectionActivity): View = activity.mRootView

        internal fun getAdapter(activity: SelectMyCollectionActivity): MyCollectionListAdapter? = activity
            .adapter

        internal fun getBinding(activity: SelectMyCollectionActivity): LayoutActivitySelectCollectionBinding? =
            activity.binding

        internal fun getViewModel(activity: SelectMyCollectionActivity): SelectMyCollectionViewModel {
            return activity.viewModel
        }
    }
}
