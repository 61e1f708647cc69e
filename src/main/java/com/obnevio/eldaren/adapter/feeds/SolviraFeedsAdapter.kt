/*
 * Feeds RecyclerView from a list of feed items. Each item supplies its layout id as the view type
 * and binds itself, and the adapter wires row clicks to report the item's data.
 */
package com.obnevio.eldaren.adapter.feeds

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SolviraFeedsAdapter(
    skinInfo: String,
    var itemClickListener: ((View, Any?) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The order of this list is the display order; setItems replaces it and addItems appends to
     * it.
     */
    private val items: MutableList<BaseFeedsItem<*>> by lazy(LazyThreadSafetyMode.NONE) { mutableListOf() }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(feeds: List<BaseFeedsItem<*>>) {
        items.clear()
        items.addAll(feeds)
        notifyDataSetChanged()
    }

    fun addItems(feeds: List<BaseFeedsItem<*>>) {
        // New rows start at the old size. For example, 10 items plus 5 feeds notifies an insert of
        // 5 rows at position 10.
        val count = items.size
        items.addAll(feeds)
        notifyItemRangeInserted(count, feeds.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return BaseFeedsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val feedHolder = holder as BaseFeedsViewHolder
        val item = items[position]
        item.bind(feedHolder, position)
        // The listener is reset on every bind so a recycled row reports its current item's data.
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(it, item.data)
        }
    }
}
