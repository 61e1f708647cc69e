/*
 * Shows author search results with a footer row after them. The footer is always present, even
 * when there are no results. hasMore, set by appendAuthors, drives the footer's state through
 * NoteFeedsBtmDescHolder, which also shows its divider here. A tap on an author row goes to the
 * optional AuthorClickListener with the position the row was bound at and the author currently
 * stored there.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.discoveryinxiang.model.EverhubSearchBlogUser
import com.obnevio.discoveryinxiang.ui.item.EverhubSearchAuthorViewHolder
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.ItemEverhubSearchAuthorBinding

class EverhubSearchAuthorAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val authors = ArrayList<EverhubSearchBlogUser>()
    private var listener:AuthorClickListener? = null
    /**
     * Starts as false, so before the first append the footer shows the no-more state, not loading.
     */
    private var hasMore = false

    companion object{
        const val TYPE_AUTHOR = 0
        const val TYPE_LOAD_MORE = 1
    }

    interface AuthorClickListener{
        fun onAuthorClick(position: Int, user: EverhubSearchBlogUser)
    }

    /**
     * The extra row is the footer. An empty result list still has 1 row.
     */
    override fun getItemCount() = authors.size + 1

    override fun getItemViewType(position: Int): Int {
        val dataSize = authors.size
        // Positions from 0 to authors.size - 1 are authors, and position authors.size is the
        // footer.
        return if (position in 0 until dataSize) {
            TYPE_AUTHOR
        } else {
            TYPE_LOAD_MORE
        }
    }

    fun appendAuthors(list: List<EverhubSearchBlogUser>, hasMore: Boolean) {
        authors.addAll(list)
        this.hasMore = hasMore
        if (list.isNotEmpty()) {
            // For example, with 10 authors, appending 5 inserts rows 10 to 14. An empty list
            // inserts nothing but still redraws the footer.
            notifyItemRangeInserted(authors.size - list.size, list.size)
        }
        // The footer's index equals authors.size, so this redraws it with the hasMore value just
        // set.
        notifyItemChanged(authors.size)
    }

    /**
     * hasMore is not changed, so the remaining footer keeps its last state.
     */
    fun clearAuthors() {
        authors.clear()
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EverhubSearchAuthorViewHolder) {
            holder.bind(authors[position])
            holder.itemView.setOnClickListener {
                // The position is the one captured at bind time. The author is looked up again
                // from the list when the tap happens.
                listener?.onAuthorClick(position, authors[position])
            }
        } else if (holder is NoteFeedsBtmDescHolder) {
            holder.updateState(hasMore, false)
            // The footer's divider is always shown in this list.
            holder.setDividerVisible(true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_AUTHOR) {
            val binding = ItemEverhubSearchAuthorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            EverhubSearchAuthorViewHolder(binding)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.note_feeds_btm_desc, parent, false)
            NoteFeedsBtmDescHolder(view)
        }
    }

    fun setListener(listener: AuthorClickListener?) {
        this.listener = listener
    }
}
