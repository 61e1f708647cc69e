package com.obnevio.collector.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.SolviraBaseViewHolder
import com.obnevio.eldaren.adapter.SolviraEmptyiewHolder
import com.obnevio.eldaren.adapter.SolviraHomeViewHolder
import com.obnevio.eldaren.adapter.SolviraHomeViewHolder_Vertical
import com.obnevio.eldaren.adapter.SolviraYesterdayViewHolder
import com.obnevio.eldaren.bean.GetSpecialCollectionCardResponse
import com.obnevio.eldaren.bean.RxSolviraResBean
import com.obnevio.eldaren.mine.dialog.LayoutType
import java.util.Collections

/**
 * Item view types: 0 = quick note, 1 = normal solvira, 2 = special card, 3 = empty placeholder.
 */
class SolviraHomeLlistAdapter(
    private val context: Context,
    private var layoutType: LayoutType,
    internal val itemClickListener: (SolviraItem) -> Unit,
    internal val longClickListener: ((Solvira, View) -> Unit)?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    internal val items: ArrayList<SolviraItem> = arrayListOf()
    private var selectionEnabled: Boolean = false

    private var hasSpecialCard: Boolean = false

    fun getItemClickListener() = itemClickListener

    fun getLongClickListener() = longClickListener

    override fun getItemCount() = items.size

    /**
     * The view type is the type stored on each item; the class comment lists what each value
     * means.
     */
    override fun getItemViewType(position: Int) = items[position].type

    @SuppressLint("NotifyDataSetChanged")
    fun addEmptyItem() {
        // The data of a placeholder is never read, because binding skips type 3.
        val emptyData = SolviraItem(data = 3, type = 3)
        items.add(emptyData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val type: SolviraBaseViewHolder = when (viewType) {
            0 -> {
                if (layoutType == LayoutType.STAGGERED_GRID) {
                    SolviraQuickNoteHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_collection_text, parent, false)
                    )
                } else {
                    SolviraQuickNoteHolder_Vertical(
                        LayoutInflater.from(context).inflate(R.layout.item_collection_text_vertical, parent, false)
                    )
                }
            }
            1 -> {
                if (layoutType == LayoutType.STAGGERED_GRID) {
                    SolviraHomeViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false)
                    )
                } else {
                    SolviraHomeViewHolder_Vertical(
                        LayoutInflater.from(context).inflate(R.layout.item_collection_vertical, parent, false)
                    )
                }
            }
            2 -> {
                SolviraYesterdayViewHolder(
                    LayoutInflater.from(context).inflate(
                        if (layoutType == LayoutType.STAGGERED_GRID) {
                            R.layout.item_collection_yesterday
                        } else {
                            R.layout.item_collection_yesterday_vertical
                        },
                        parent,
                        false
                    )
                )
            }
            3 -> SolviraEmptyiewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_collection_empty, parent, false)
            )
            else -> {
                SolviraHomeViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false)
                )
            }
        }
        // The flag is read only here, when a holder is created; setSelectionEnabled affects only
        // holders created after it.
        type.isUseHtml = selectionEnabled
        return type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder built in onCreateViewHolder is a SolviraBaseViewHolder, so this cast
        // holds.
        val viewHolder = holder as SolviraBaseViewHolder

        val type = items[position].type
        if (type == 2) {
            // Only replaceAll creates type 2 items, and it always wraps a
            // GetSpecialCollectionCardResponse.
            val card = items[position].data as GetSpecialCollectionCardResponse
            viewHolder.bindSpecialCard(card)
        } else if (type != 3) {
            // Types 0 and 1 come only from wrapSolvira, so the data is a Solvira.
            val solviraItem = items[position].data as Solvira
            viewHolder.bindItem(items[position])
            viewHolder.itemView.setOnLongClickListener(SolviraLongClickListener(this, solviraItem))
        }

        if (type != 3) {
            viewHolder.itemView.setOnClickListener(AdapterPositionClickListener(this, position))
        }

        appendSpanIfStaggeredGridLayout(holder.itemView, type)

        viewHolder.itemView.setOnClickListener(AdapterPositionClickHandler(this, position))
    }

    /**
     * Only StaggeredGridLayoutManager params have a span flag, so under any other layout manager
     * this does nothing. The placeholder spans all columns, and every other type uses a single
     * column.
     */
    private fun appendSpanIfStaggeredGridLayout(itemView: View, type: Int) {
        val params = itemView.layoutParams
        if (type == 3) {
            if (params is StaggeredGridLayoutManager.LayoutParams) {
                params.isFullSpan = true
            }
        } else {
            if (params is StaggeredGridLayoutManager.LayoutParams) {
                params.isFullSpan = false
            }
        }
    }

    fun containsSolvira(solvira: Solvira): Boolean {
        return items.any {
            val other = it.data as? Solvira
            // Items match on guid, not on object identity. The card and the placeholder never
            // match.
            other != null && other.guid == solvira.guid
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun insertSolvira(solvira: Solvira, skipSwap: Boolean) {
        val solviraItem = wrapSolvira(solvira)
        items.add(0, solviraItem)
        // This keeps the special card at the top. For example, [card, a] plus k becomes [k, card,
        // a], and the swap gives [card, k, a]. The size check needs at least one older solvira
        // besides the card.
        if (hasSpecialCard && !skipSwap && items.size > 2 && items[1].type == 2) {
            Collections.swap(items, 0, 1)
        }
        // This reports the whole list as changed instead of one insertion, because every position
        // has shifted by one; a list shown from its top then shows the new row there, where one
        // reported insertion would keep the old first row in place and the new row above it.
        notifyDataSetChanged()
    }

    private fun wrapSolvira(solvira: Solvira): SolviraItem {
        val solviraItem = SolviraItem(
            data = solvira,
            type = if (solvira.type == KollectionType.SHORTHAND) {
                // SHORTHAND kollections render as quick notes (type 0), and every other kind
                // renders as a normal solvira (type 1).
                0
            } else {
                1
            }
        )
        return solviraItem
    }

    fun appendKollections(data: List<Solvira>) {
        // An empty batch returns early, so no zero-length insertion is reported.
        if (data.isEmpty()) return
        val start = items.size
        data.forEach { it -> items.add(wrapSolvira(it)) }
        // New rows start at the old size. For example, 10 items plus 3 new ones fill positions 10
        // to 12.
        notifyItemRangeInserted(start, data.size)
    }

    fun setLayoutType(type: LayoutType) {
        layoutType = type
        notifyDataSetChanged()
    }

    fun setKollections(data: List<Solvira>) {
        replaceAll(data)
    }

    fun replaceAll(data: List<Solvira>, bean: GetSpecialCollectionCardResponse? = null) {
        items.clear()

        // An empty list clears everything, including the special card, which is never added
        // without kollections.
        if (data.isEmpty()) {
            notifyDataSetChanged()
            return
        }

        data.forEach { it -> items.add(wrapSolvira(it)) }
        // The card is added only when its total is positive, and it goes in front of all
        // kollections.
        if (bean != null && bean.total > 0) {
            val solviraItem = SolviraItem(
                data = bean,
                type = 2
            )
            items.add(0, solviraItem)
            hasSpecialCard = true
        }

        notifyDataSetChanged()
    }

    fun updateItem(updateSolvira: Solvira) {
        forEachPositionOf(updateSolvira) {
            // The item is wrapped again so its view type follows any change to the solvira's
            // type. Every position holding the same guid is updated.
            items[it] = wrapSolvira(updateSolvira)
            notifyItemRangeChanged(it, 1)
        }
    }

    fun updateThumbnail(bean: RxSolviraResBean) {
        items.forEachIndexed { index, data ->
            val solvira = (data.data as? Solvira) ?: return@forEachIndexed
            if (solvira.guid == bean.solviraGuid) {
                // This changes the Solvira object held in the list directly, so the rebind
                // below shows the new thumbnail.
                solvira.apply {
                    thumbnail = bean.thumbnail
                    thumbnailWidth = bean.thumbnailWidth
                    thumbnailHeight = bean.thumbnailHeight
                }
                notifyItemRangeChanged(index, 1)
            }
        }
    }

    fun removeSolvira(solvira: Solvira) {
        var found = false
        var index = 0
        forEachPositionOf(solvira) {
            // The found flag separates "no match" from a match at position 0.
            found = true
            index = it
        }
        if (found) {
            items.removeAt(index)
            notifyDataSetChanged()
        }
    }

    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
    }

    /**
     * Apply some lambda to each position of the given solvira.
     *
     * @param solvira The solvira item to find
     * @param l The lambda to run against each position
     */
    private fun forEachPositionOf(solvira: Solvira, l: (Int) -> Unit) {
        // Only Solvira entries are compared; the card and placeholder items are skipped.
        items.forEachIndexed { i, data ->
            val other = data.data as? Solvira ?: return@forEachIndexed
            if (other.guid == solvira.guid) {
                l(i)
            }
        }
    }

    @Keep
    data class SolviraItem(val data: Any, val type: Int)
}
