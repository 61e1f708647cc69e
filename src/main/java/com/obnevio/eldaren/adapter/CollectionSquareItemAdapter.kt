/*
 * Feeds a RecyclerView of square entries and picks a card layout for each one from the square type
 * and the entry's content, with an optional empty footer row at the end. addItems loads or appends
 * entries, and setShowFooter toggles the footer; both redraw the whole list. getItemViewType
 * chooses a code, onCreateViewHolder inflates the matching holder, and onBindViewHolder binds it
 * and wires the follow, item and room callbacks. updateFollowState edits a shop entry in place and
 * sends a payload, so only that entry's follow icon and counts are refreshed.
 */
package com.obnevio.eldaren.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.util.AppUtils
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.CollectionPublishItem
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.util.CountFormatter
import eldaren.model.SquareType

/**
 * All three callbacks are optional, and a null callback makes the related tap do nothing. The
 * square type is fixed for the adapter's lifetime and decides which card families appear.
 */
class CollectionSquareItemAdapter(
    private val context: Context, collectorSquareType: SquareType,
    private val followCallback: ((collectionShopGuid: String, subscribe: Boolean) -> Unit)?,
    private val itemClickCallback: ((solvira: Solvira, collectionGuid: String?) -> Unit)?,
    private val roomClickCallback: ((SolviraRoomInfo?) -> Unit)?
) : RecyclerView.Adapter<BaseCollectionSquareViewHolder>() {

    private val squareType = collectorSquareType
    /**
     * Backs every position except the footer. Entries change only through addItems, and
     * updateFollowState edits shop info in place.
     */
    private val items = mutableListOf<CollectionPublishItem>()

    /**
     * Null solvira maps to 0, which onCreateViewHolder handles with its default quick-note
     * layout. Shorthand kollections use the text card (2) and every other type uses the normal
     * card (3).
     */
    private fun getSolviraViewType(solvira: Solvira?) = when {
        solvira == null -> 0
        solvira.type == KollectionType.SHORTHAND -> 2
        else -> 3
    }

    // When showFooter is false, an extra empty item is appended at the end.
    override fun getItemCount(): Int {
        return if (showFooter) items.size else items.size + 1
    }

    /**
     * Starts true, so there is no footer row until setShowFooter(false) is called. getItemCount
     * and getItemViewType both read it to count and place the extra row.
     */
    private var showFooter = true

    override fun getItemViewType(position: Int): Int {
        // The extra row is checked first because its position equals items.size and would be out
        // of range for items. For example, with 5 entries and showFooter false, the count is 6 and
        // position 5 gets code 4.
        if (!showFooter && position == itemCount - 1) {
            return 4
        }
        val item = items[position]
        val solvira = item.item
        // The follow tab shows only solvira cards. The find tab shows a shop card (1) for
        // non-solvira entries. Any other square type always shows shop cards.
        return when (squareType) {
            SquareType.SQUARE_FOLLOW -> getSolviraViewType(solvira)
            SquareType.SQUARE_FIND -> when {
                item.isSolvira -> getSolviraViewType(solvira)
                else -> 1
            }
            else -> 1
        }
    }

    /**
     * Targets the first shop entry (not a solvira) whose collectionGuid matches. It flips the
     * subscription flag and moves subscribeTotal by exactly one. If nothing matches, it only logs.
     */
    fun updateFollowState(collectionShopId: String, subscribe: Boolean) {
        // Solvira entries are skipped even when they carry the same shop, so only the shop card
        // itself is updated.
        val followRoomInfoIndex = items.indexOfFirst {
            with(it) { !isSolvira && collection?.collectionGuid == collectionShopId }
        }
        if (followRoomInfoIndex == -1) {
            AppUtils.logDebug("CollectionSquareItemAdapter_ followCollectionShopSuccess followRoomInfoIndex -1")
            return
        }
        val solviraRoomInfo = items[followRoomInfoIndex].collection
        solviraRoomInfo?.let {
            it.isSubscribe = subscribe
            if (subscribe) {
                // For example, a shop at 10 subscribers moves to 11 on subscribe or to 9 on
                // unsubscribe.
                it.subscribeTotal = it.subscribeTotal + 1
            } else {
                it.subscribeTotal = it.subscribeTotal - 1
            }

            // The non-empty payload routes the rebind to the payload overload of onBindViewHolder.
            // That overload refreshes only the follow icon and counts instead of rebinding the
            // whole card.
            notifyItemRangeChanged(followRoomInfoIndex, 1, "CollectionSquareItemAdapter_")
        }
    }

    /**
     * Codes 1 to 4 map to the shop, quick-note, normal and empty footer holders. Code 0 and any
     * other value fall back to the quick-note layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCollectionSquareViewHolder {
        return when (viewType) {
            1 -> CollectionShopViewHolder(
                context,
                LayoutInflater.from(context).inflate(R.layout.item_collection_square, parent, false)
            )
            2 -> CollectionSquareQuickNoteViewHolder(
                context,
                LayoutInflater.from(context).inflate(R.layout.item_collection_square_text, parent, false)
            )
            3 -> CollectionSquareNormalViewHolder(
                context,
                LayoutInflater.from(context).inflate(R.layout.item_square_collection, parent, false)
            )
            4 -> SolviraSquareEmptyiewHolder(
                context,
                LayoutInflater.from(context).inflate(R.layout.item_collection_empty, parent, false)
            )
            else -> CollectionSquareQuickNoteViewHolder(
                context,
                LayoutInflater.from(context).inflate(R.layout.item_collection_square_text, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: BaseCollectionSquareViewHolder, i: Int) {
        val lp = holder.itemView.layoutParams
        // The footer has no entry, so this returns before items is read. In a staggered grid the
        // footer spans all columns.
        if (holder is SolviraSquareEmptyiewHolder) {
            if (lp is StaggeredGridLayoutManager.LayoutParams) {
                lp.isFullSpan = true
            }
            return
        }
        val publishItem = items[i]
        if (holder is CollectionShopViewHolder) {
            holder.bindSquareType(publishItem, squareType, followCallback)
            holder.itemView.setOnClickListener {
                roomClickCallback?.invoke(publishItem.collection)
            }
        } else if (holder is CollectionSquareQuickNoteViewHolder) {
            // Solvira cards bind and take clicks only when the entry has an item. The click
            // passes the shop guid, which may be null.
            publishItem.item?.let {
                holder.bind(it, publishItem.collection)
                holder.itemView.setOnClickListener { _ ->
                    itemClickCallback?.invoke(it, publishItem.collection?.collectionGuid)
                }
            }
        } else if (holder is CollectionSquareNormalViewHolder) {
            publishItem.item?.let {
                holder.bind(it, publishItem.collection)
                holder.itemView.setOnClickListener { _ ->
                    itemClickCallback?.invoke(it, publishItem.collection?.collectionGuid)
                }
            }
        }
        // Content cards are reset to a single column in a staggered grid. Other layout managers
        // are left unchanged.
        if (lp is StaggeredGridLayoutManager.LayoutParams) {
            lp.isFullSpan = false
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addItems(list: List<CollectionPublishItem>, anew: Boolean) {
        // When anew is true, all entries are replaced; when it is false, list is appended after
        // the current entries.
        if (anew) {
            items.clear()
        }
        items.addAll(list)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setShowFooter(showFooter: Boolean) {
        // Changing the flag adds or removes the last row, so every position is redrawn.
        this.showFooter = showFooter
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseCollectionSquareViewHolder, position: Int, payloads: MutableList<Any>) {
        when {
            // With no payload this is an ordinary full bind. A payload on a shop card updates only
            // the follow icon and the subscriber and like counts, and payloads for other holder
            // types bind nothing.
            payloads.isEmpty() -> {
                onBindViewHolder(holder, position)
            }
            holder is CollectionShopViewHolder -> {
                val solvira = items[position].collection
                if (solvira != null) {
                    holder.itemView.findViewById<ImageView>(R.id.iv_subscribe)
                        .setImageResource(
                            if (solvira.isSubscribe) {
                                R.drawable.ic_square_follow
                            } else {
                                R.drawable.ic_square_followed
                            }
                        )
                    // Both totals go through CountFormatter and fill the two placeholders of the
                    // attention string, subscribers first.
                    val subscribeTotal = CountFormatter.formatCount(solvira.subscribeTotal)
                    val itemLikeTotal = CountFormatter.formatCount(solvira.itemLikeTotal)
                    holder.itemView.findViewById<TextView>(R.id.tv_shop_fabulous)
                        .text = context.getString(R.string.eldaren_shop_item_attention, subscribeTotal, itemLikeTotal)
                }
            }
        }
    }
}
