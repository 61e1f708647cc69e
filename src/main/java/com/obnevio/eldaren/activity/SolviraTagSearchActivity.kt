/*
 * Searches tags and lets the user pick one, adding a list and an empty-state layout to the base
 * screen's container. Submitted queries and every text change ask the view model for a fresh
 * search. The view model's result pages arrive through resultLiveData: a first page resets the
 * list and the empty-state view, and every page is appended. Settling on the last item asks for
 * the next page, and tapping a tag posts its node on the event bus, hides the keyboard and closes
 * the screen.
 */
package com.obnevio.eldaren.activity

import android.graphics.Rect
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bus.RxBus as EventBus
import com.evernote.android.room.entity.SolviraRelationNode
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.viewmodel.SolviraTagSearchViewModel

class SolviraTagSearchActivity : BaseSearchActivity() {

    private val viewModelLazy = viewModels<SolviraTagSearchViewModel>()
    private lateinit var recyclerView: RecyclerView
    /**
     * Built without locking because it is only touched on the main thread. The click callback
     * reads the search field's window token to dismiss the keyboard before finishing.
     */
    private val labelAdapterLazy by lazy(LazyThreadSafetyMode.NONE) { LabelAdapter {
        EventBus.getDefault().post(it)
        inputMethodManager?.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_search).windowToken, 0)
        finish()
    } }

    /**
     * Renders each node as one plain text view built in code, with a single view type, so there is
     * no layout file to keep in sync.
     */
    class LabelAdapter(val onItemClick: (SolviraRelationNode) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val itemsLazy = lazy { mutableListOf<SolviraRelationNode>() }
        val items: MutableList<SolviraRelationNode>
            get() = itemsLazy.value

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as LabelViewHolder
            val data = items[position]
            (holder.itemView as TextView).text = "# ${data.self?.fullName}"
            // The listener looks up the item by the position captured at bind time when the click
            // happens.
            holder.itemView.setOnClickListener { onItemClick(items[position]) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return LabelViewHolder(AppCompatTextView(parent.context).apply {
                setTextColor(ContextCompat.getColor(context, R.color.en_blue))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
                setPadding(UiUtils.dpToPx(10), UiUtils.dpToPx(3), UiUtils.dpToPx(10), UiUtils.dpToPx(3))
                setBackgroundResource(R.drawable.bg_collection_tag_ash)
            })
        }
    }

    class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun initView() {
        super.initView()

        recyclerView = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@SolviraTagSearchActivity)
            adapter = labelAdapterLazy
            addItemDecoration(object : RecyclerView.ItemDecoration(){
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val position = parent.getChildAdapterPosition(view)
                    // Only the first item gets top space, so items end up 15dp apart rather than
                    // 30dp, with 13dp on each side.
                    outRect.top = if (position == 0) UiUtils.dpToPx(15) else 0
                    outRect.bottom = UiUtils.dpToPx(15)
                    outRect.right = UiUtils.dpToPx(13)
                    outRect.left = UiUtils.dpToPx(13)
                }
            })
        }
        /**
         * -1 is MATCH_PARENT for both sizes. The empty-state layout is inflated into the same
         * FrameLayout afterwards, so it sits above the list.
         */
        findViewById<FrameLayout>(R.id.fl_container).addView(recyclerView, ViewGroup.LayoutParams(-1, -1))
        LayoutInflater.from(this).inflate(R.layout.include_tag_no_data_layout, findViewById<FrameLayout>(R.id.fl_container), true)


        viewModel.resultLiveData.observe(this, Observer {
            // The old size is saved before clearing so the removal notice covers every row; for
            // example 8 rows give notifyItemRangeRemoved(0, 8). The empty view shows only when the
            // first page has null or no data.
            if (it.isFirstPage()) {
                val itemCount = labelAdapter.items.size
                labelAdapter.items.clear()
                labelAdapter.notifyItemRangeRemoved(0, itemCount)
                findViewById<LinearLayoutCompat>(R.id.ll_no_data).visibility = if (it.datas.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            val items = labelAdapter.items
            // A null page counts as empty. Appends start at the old size; for example a 20-item
            // first page inserts at 0, and a following 20-item page inserts at 20.
            val datas = (it.datas ?: mutableListOf())
            val positionStart = items.size
            items.addAll(datas)
            labelAdapter.notifyItemRangeInserted(positionStart, datas.size)
        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            private var scrollingDown = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    val itemCount = layoutManager.itemCount
                    // Load the next page once the last item is fully visible
                    if (!scrollingDown && lastCompletelyVisibleItemPosition == itemCount - 1 ) {
                        viewModel.searchCurrent(true)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Records whether the latest scroll callback had a positive dx; while this is true
                // the page request above is skipped.
                scrollingDown = dx > 0
            }
        })

    }

    /**
     * A null query is passed on as an empty string. Submission and each text change both call
     * search with true.
     */
    override fun onSearchQuery(query: String?) {
        viewModel.search(query ?: "", true)
    }

    override fun onSearchTextChanged(s: String) {
        viewModel.search(s, true)
    }

    private val viewModel: SolviraTagSearchViewModel
        get() = viewModelLazy.value

    private val labelAdapter: LabelAdapter
        get() = labelAdapterLazy

    @StringRes
    override fun getHintResId(): Int = R.string.eldaren_search_label_hint

}
