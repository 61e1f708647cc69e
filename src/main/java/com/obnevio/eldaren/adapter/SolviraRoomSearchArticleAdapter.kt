/*
 * Shows search results in a RecyclerView, where each row is a CollectionPublishItem that may hold
 * a Solvira and its collection. getItemViewType picks a row kind from the Solvira, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then binds the row and wires
 * its tap to the optional listener. The list changes only through replaceItems, which rebinds
 * every row.
 */
package com.obnevio.eldaren.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.CollectionPublishItem

/**
 * Search results of collections. A tap passes the Solvira and the guid of its collection, which
 * may be null.
 */
class SolviraRoomSearchArticleAdapter(private val context: Context,
                                         private val itemClickListener: ((solvira: Solvira, roomId: String?) -> Unit)? = null)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every position. Only replaceItems changes it, so counts and positions match
     * the last notifyDataSetChanged.
     */
    private val items = mutableListOf<CollectionPublishItem>()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Example: a Solvira of type SHORTHAND gives 2, a Solvira of any other type gives 3, and a
     * null Solvira gives 0, which onCreateViewHolder sends to its else branch.
     */
    override fun getItemViewType(position: Int): Int {
        // 0: item without content, 2: shorthand, 3: any other content
        val item = items[position].item ?: return 0
        return if (item.type == KollectionType.SHORTHAND) 2 else 3
    }

    /**
     * With clearFirst false the new results are appended after the current ones; with true they
     * replace them. Either way notifyDataSetChanged rebinds all rows with no item animations.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(list: List<CollectionPublishItem>, clearFirst: Boolean) {
        if (clearFirst) this.items.clear()
        this.items.addAll(list)
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Rows are handled by holder class rather than view type. Rows without a Solvira bind
        // nothing and ignore taps.
        if (holder is CollectionShopViewHolder) {
            // Empty listener, so a tap on this holder's row does nothing.
            holder.itemView.setOnClickListener {
            }
        } else if (holder is CollectionSquareQuickNoteViewHolder) {
            // The collection is passed as is and may be null. Rows of view type 0 reach this
            // branch with a null Solvira and skip bind.
            item.item?.let { holder.bind(it, item.collection) }
            holder.itemView.setOnClickListener {
                item.item?.let { solvira ->
                    itemClickListener?.invoke(solvira, item.collection?.collectionGuid)
                }
            }
        } else if (holder is CollectionSquareNormalViewHolder) {
            // Set on every bind because holders are reused across rows.
            holder.setUseHtml(true)
            item.item?.let { holder.bind(it, item.collection) }
            holder.itemView.setOnClickListener {
                item.item?.let { solvira ->
                    itemClickListener?.invoke(solvira, item.collection?.collectionGuid)
                }
            }
        }
    }

    /**
     * Layouts are inflated with attachToRoot false, so they get the parent's layout params while
     * RecyclerView adds them itself. Type 0 falls to else and gets the quick-note holder with the
     * item_collection_text layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> CollectionShopViewHolder(
                context, LayoutInflater.from(context).inflate(R.layout.item_collection_square, parent, false))
            2 -> CollectionSquareQuickNoteViewHolder(
                context, LayoutInflater.from(context).inflate(R.layout.item_collection_square_text, parent, false))
            3 -> CollectionSquareNormalViewHolder(
                context, LayoutInflater.from(context).inflate(R.layout.item_square_collection, parent, false))
            else -> CollectionSquareQuickNoteViewHolder(
                context, LayoutInflater.from(context).inflate(R.layout.item_collection_text, parent, false))
        }
    }
}
