/*
 * Shows the search view model's results in a refreshable list. Items appear as cards through the
 * inherited adapter, or as comments in a single-column list when annotations are searched. Each
 * LiveData result goes to a handler that stores paging, replaces the list on a first page or
 * appends otherwise, and then updates the refresh layout's load-more state. Two paging styles are
 * handled: a Paging with first-page and hasMore flags, and a Pagination whose pageBreak is empty
 * on a first page and non-empty while more remain. Tag labels from the first page of a tagged
 * result are drawn by renderLabels.
 */
package com.obnevio.eldaren.fragment

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obnevio.eldaren.util.SolviraUtils
import app.util.AppUtils
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraComment
import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.util.ToastUtils
import util.dp
import com.obnevio.collector.adapter.SolviraCommentAdapter
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.SolviraWebPageDetailActivity
import com.obnevio.eldaren.bean.SolviraCommentResponse
import com.obnevio.eldaren.bean.SolviraSearchResult
import com.obnevio.eldaren.bean.Pagination
import com.obnevio.eldaren.bean.Paging
import com.obnevio.eldaren.bean.ResponseStatus
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListWithoutTagResponse
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListWithoutTagResponse

open class SolviraSearchFragment : SolviraBaseSearchFragment() {
    /**
     * These getters call requireView on every access, so they throw if used before the view exists
     * or after it is destroyed.
     */
    private val tv_label_title get() = requireView().findViewById<TextView>(R.id.tv_label_title)!!
    private val fl_label get() = requireView().findViewById<ViewGroup>(R.id.fl_label)!!
    private val tv_collect_title get() = requireView().findViewById<TextView>(R.id.tv_collect_title)!!
    private val ll_no_data get() = requireView().findViewById<android.view.View>(R.id.ll_no_data)!!
    private val refresh_layout get() = requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout)!!
    private val rv_collect get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_collect)!!
    /**
     * Built lazily, so there is one adapter, created on first use by setupViews or a comment
     * handler.
     */
    private val commentAdapter by lazy {
        SolviraCommentAdapter(mActivity) {
            // Clicks on a Solvira open its detail page; a SolviraComment opens its parent
            // Solvira at that comment with its selection; any other item is ignored.
            when (it) {
                is Solvira -> {
                    SolviraWebPageDetailActivity.start(mActivity, it.guid)
                }
                is SolviraComment -> {
                    SolviraWebPageDetailActivity.startWithComment(mActivity, it.solviraGuid, it.guid, 0, it.serializeSelection)
                }
            }
        }.apply {
            setSelectable(true)
        }
    }

    /**
     * Paging of the last handled response; null makes loadNextPage request page 1 with page size
     * 10.
     */
    protected var paging: Paging? = null

    override val layoutId: Int get() {
        return R.layout.fragment_collection_search
    }

    override fun setupViews() {
        rv_collect.apply {
            // The mode is read only here, so the list keeps the adapter chosen at setup for the
            // life of this view.
            if (!searchViewModel.isSearchAnnotation()) {
                layoutManager = createLayoutManager()
                adapter = this@SolviraSearchFragment.adapter
            } else {
                //搜索标注的时候只需要设置一列，Item 的UI有变化
                layoutManager = LinearLayoutManager(mActivity)
                commentAdapter.setViewMode(1)
                adapter = commentAdapter
            }
        }
        refresh_layout.setOnRefreshListener {
            // Clearing paging first makes the following loadNextPage fall back to page 1.
            this.resetPaging(null)
            this.loadNextPage()
        }
        refresh_layout.setOnLoadMoreListener {
            this.loadNextPage()
        }
    }

    /**
     * Page number and size come from the stored paging. With paging null this requests page 1 of
     * size 10; after a response whose nextPageNo() is 3 it requests page 3. The last argument is
     * false when there is no pending intent or no extra.
     */
    protected open fun loadNextPage() {
        searchViewModel.search(
            searchViewModel.key,
            paging?.nextPageNo() ?: 1,
            paging?.pageSize ?: 10,
            false,
            pendingIntent?.getBooleanExtra("search_is_search_without_tag", false) ?: false
        )
    }

    override fun initObserve() {
        // Pull-to-refresh starts disabled, so in this class's own code the layout triggers loads
        // only through load-more.
        refresh_layout.setEnableRefresh(false)
        // Only a success with no error and non-null data is handled; every other case shows an
        // error, with ResponseStatus(0, "") standing in for a null status.
        searchViewModel.collectionResult.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess() && it.error == null) {
                if (it.data != null) {
                    handleSearchResult(it.data!!)
                    tv_collect_title.text = getString(R.string.eldaren_search_collect_title)
                    // Labels are drawn only for a first page, so appended pages keep the labels
                    // already shown.
                    if (it.data!!.paging.isFirstPage) {
                        renderLabels(this, it.data!!.tags)
                    }
                } else {
                    showRefreshError(it.status ?: ResponseStatus(0, ""))
                }
            } else {
                showRefreshError(it.status ?: ResponseStatus(0, ""))
            }
        })
        searchViewModel.collectionWithoutTagResult.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess() && it.error == null) {
                if (it.data != null) {
                    handleItemListWithoutTagResponse(it.data!!)
                    tv_collect_title.text = getString(R.string.eldaren_search_collect_title)
                } else {
                    showRefreshError(it.status ?: ResponseStatus(0, ""))
                }
            } else {
                showRefreshError(it.status ?: ResponseStatus(0, ""))
            }
        })
        // Any non-null value clears the item list, the title and the labels before new results
        // arrive; the comment adapter is not cleared here.
        searchViewModel.searchingLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                adapter.setKollections(mutableListOf())
                tv_collect_title.text = ""
                renderLabels(this, null)
            }
        })
        searchViewModel.annotationResult.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess() && it.error == null) {
                if (it.data != null) {
                    handleCommentResponse(it.data!!)
                    tv_collect_title.text = getString(R.string.eldaren_search_collect_title)
                    AppUtils.logDebug("绑定批注数据")
                } else {
                    showRefreshError(it.status ?: ResponseStatus(0, ""))
                }
            } else {
                showRefreshError(it.status ?: ResponseStatus(0, ""))
            }
        })
        searchViewModel.annotationWithoutTagResult.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess() && it.error == null) {
                if (it.data != null) {
                    handleCommentWithoutTagResponse(it.data!!)
                    tv_collect_title.text = getString(R.string.eldaren_search_collect_title)
                    AppUtils.logDebug("绑定批注数据")
                } else {
                    showRefreshError(it.status ?: ResponseStatus(0, ""))
                }
            } else {
                showRefreshError(it.status ?: ResponseStatus(0, ""))
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun handleSearchResult(data: SolviraSearchResult) {
        val paging = data.paging
        this.paging = paging
        val items = data.items
        if (paging.isFirstPage) {
            // The no-data view needs both empty items and no tags; null tags count as no tags.
            toggleNoDataView(items.isEmpty(), data.tags?.isEmpty() ?: true)
            adapter.setKollections(items)
        } else {
            adapter.appendKollections(items)
        }
        updateRefreshState(paging)
    }

    fun handleCommentResponse(data: SolviraCommentResponse) {
        val paging = data.paging
        this.paging = paging
        val comments = data.comments
        if (paging.isFirstPage) {
            toggleNoDataView(comments.isEmpty(), true)
            commentAdapter.setItems(comments)
            commentAdapter.setViewMode(1)
        } else {
            commentAdapter.addItems(comments)
        }
        updateRefreshState(paging)
    }


    /**
     * Here an empty pageBreak marks the first page. Total is computed before the list changes, for
     * example 20 visible comments plus 10 new gives 30.
     */
    fun handleCommentWithoutTagResponse(data: GetCollectionCommentListWithoutTagResponse) {
        val page = data.page
        this.paging = Paging()
        this.paging!!.apply {
            total = commentAdapter.visibleCount + data.comments.size
        }
        val comments = data.comments
        if (page.pageBreak.isEmpty()) {
            toggleNoDataView(comments.isEmpty(), true)
            commentAdapter.setItems(comments)
            commentAdapter.setViewMode(1)
        } else {
            commentAdapter.addItems(comments)
        }
        updateRefreshStateWithPage(data.page)
    }

    fun handleItemListWithoutTagResponse(data: GetCollectionItemListWithoutTagResponse) {
        val page = data.page
        // Same Pagination handling as the comment variant, with total built from adapter.itemCount
        // before items are set or appended.
        this.paging = Paging()
        this.paging!!.apply {
            total = adapter.itemCount + data.items.size
        }
        val items = data.items
        if (page.pageBreak.isEmpty()) {
            toggleNoDataView(items.isEmpty(), true)
            adapter.setKollections(items)
        } else {
            adapter.appendKollections(items)
        }
        updateRefreshStateWithPage(data.page)
    }

    /**
     * Both refresh and load-more are finished as failed, so whichever one was running stops; the
     * toast text is derived from the status.
     */
    protected fun showRefreshError(status: ResponseStatus) {
        refresh_layout.finishRefresh(false)
        refresh_layout.finishLoadMore(false)
        ToastUtils.showLong(SolviraUtils.getErrorStringRes(status))
    }

    /**
     * The parameter is not read; paging is always set to null.
     */
    protected fun resetPaging(paging: Paging?) {
        this.paging = null
    }


    /**
     * When hasMore() is false, the footer is marked as having no more data and load-more is
     * disabled, so no further page is requested.
     */
    open fun updateRefreshState(paging: Paging) {
        refresh_layout.setNoMoreData(!paging.hasMore())
        refresh_layout.finishRefresh(true)
        refresh_layout.finishLoadMore(true)
        refresh_layout.setEnableLoadMore(paging.hasMore())
    }


    open fun updateRefreshStateWithPage(paging: Pagination) {
        // A non-empty pageBreak means another page exists; an empty one ends loading, as on a
        // single-page result.
        val hasMore = paging.pageBreak.isNotEmpty()
        refresh_layout.setNoMoreData(!hasMore)
        refresh_layout.finishRefresh(true)
        refresh_layout.finishLoadMore(true)
        refresh_layout.setEnableLoadMore(hasMore)
    }

    /**
     * The title is hidden whenever the list is empty. The comment handlers pass true for noTags,
     * so for them an empty result alone shows the no-data view.
     */
    open fun toggleNoDataView(empty: Boolean, noTags: Boolean) {
        ll_no_data.isVisible = empty && noTags
        tv_collect_title.isVisible = !empty
    }

    companion object {
        /**
         * Removes existing labels before adding new ones, so repeated calls don't stack labels.
         * Null or empty tags leave the container empty and hide both it and its title.
         */
        fun renderLabels(fragment: SolviraSearchFragment, tags: List<SolviraRelationNode>?) {
            // One LayoutParams instance with a 6dp start and bottom margin is shared by every
            // label and handed to each click listener.
            val layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(
                6.dp, 0, 0, 6.dp
            )
            fragment.fl_label.removeAllViews()
            tags?.forEach {
                val textView = TextView(fragment.context)
                textView.setTextColor(
                    ContextCompat.getColor(
                        textView.context,
                        R.color.bg_collection_tag_highlight
                    )
                )
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                textView.setPadding(
                    10.dp,
                    3.dp,
                    10.dp,
                    3.dp
                )
                textView.setBackgroundResource(R.drawable.bg_collection_tag_ash)
                // A string template renders a null value as "null", so a node with no self shows
                // as "#null".
                textView.text = "#${it.self?.createFullName(it.parent, it.root)}"
                textView.setOnClickListener(
                    SolviraSearchTagClickListener(
                        it,
                        fragment,
                        layoutParams
                    )
                )
                fragment.fl_label
                    .addView(textView, layoutParams)
            }
            fragment.tv_label_title.isVisible =
                tags?.isNotEmpty() ?: false
            fragment.fl_label.isVisible =
                tags?.isNotEmpty() ?: false
            // The title text is set on every call, even when the title is hidden.
            fragment.tv_label_title.text =
                fragment.getString(R.string.eldaren_search_label_title)
        }
    }
}
