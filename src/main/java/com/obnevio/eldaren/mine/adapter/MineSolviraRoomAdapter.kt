/*
 * Feeds a RecyclerView with the user's rooms, shown under a statistics header that can collapse,
 * plus an add-room entry. Row count and view type are both derived from the size of roomList, and
 * onCreateViewHolder maps each type to one of three layouts. onBindViewHolder fills each holder
 * and routes taps to the optional callback with the view type and the room, which is null for
 * add-room. setRoomList redraws every row, while setStatistics refreshes only position 0.
 */
package com.obnevio.eldaren.mine.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.bean.MineRoomStatistics
import com.obnevio.eldaren.util.CountFormatter
import display.DisplayUtils

/**
 * The callback is optional; when it is null, taps on rows do nothing.
 */
class MineSolviraRoomAdapter constructor(
        private var itemClickListener: (
                (view: View, itemType: Int, roomInfo: SolviraRoomInfo?) -> Unit
        )? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null value collapses the header row to zero height instead of removing it.
     */
    private var statistics: MineRoomStatistics? = null

    /**
     * setRoomList copies the caller's items into this adapter-owned list, so later changes to the
     * caller's list are not seen.
     */
    private val roomList by lazy {
        mutableListOf<SolviraRoomInfo>()
    }

    // Statistics header first, then the rooms, followed by an "add room" entry while fewer than three rooms exist
    override fun getItemViewType(position: Int): Int {
        return when {
            // With no rooms the add-room entry is the only row, so position 0 is not the header in
            // that case.
            roomList.isEmpty() -> VIEW_TYPE_ADD_ROOM
            position == 0 -> VIEW_TYPE_COUNT
            // Example: with 2 rooms, position 0 is the header, 1 and 2 are rooms, and 3 is
            // add-room; with 3 or more rooms there is no add-room entry.
            roomList.size < 3 && (position == roomList.size + 1) -> VIEW_TYPE_ADD_ROOM
            else -> VIEW_TYPE_NORMAL
        }
    }

    override fun getItemCount(): Int {
        return when {
            // 0 rooms gives 1 row; 1 to 2 rooms give header, rooms and add-room; 3 or more give
            // header and rooms only. Keep this in step with getItemViewType.
            roomList.isEmpty() -> 1
            roomList.size in 1..2 -> roomList.size + 2
            else -> roomList.size + 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_NORMAL -> {
                return MineRoomViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.solvira_room_item, parent, false
                    )
                )
            }
            VIEW_TYPE_ADD_ROOM -> {
                return AddRoomViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.mine_add_room_item, parent, false
                    )
                )
            }
            else -> {
                // Any other type, which is VIEW_TYPE_COUNT here, gets the header layout.
                return RoomCountViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.mine_count_room_item, parent, false
                    )
                )
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setRoomList(list: List<SolviraRoomInfo>) {
        roomList.clear()
        roomList.addAll(list)
        // A full refresh is used because the row count and the row types shift when the size
        // crosses 0 or 3.
        notifyDataSetChanged()
    }

    fun setStatistics(statistics: MineRoomStatistics?) {
        this.statistics = statistics
        // Only position 0 is refreshed; with an empty room list that row is add-room, so stored
        // statistics first appear after a later setRoomList.
        notifyItemChanged(0)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MineRoomViewHolder -> {
                // The index is offset by one because position 0 is the header.
                holder.bind(roomList[position - 1])
                holder.itemView.setOnClickListener {
                    itemClickListener?.invoke(it, getItemViewType(position), roomList[position - 1])
                }
            }
            is AddRoomViewHolder -> {
                holder.itemView.setOnClickListener {
                    itemClickListener?.invoke(it, getItemViewType(position), null)
                }
            }
            is RoomCountViewHolder -> {
                // A local copy lets the null check smart-cast the mutable property.
                val statistics = statistics
                val params = holder.itemView.layoutParams
                if (statistics != null) {
                    holder.itemView.isVisible = true
                    // The height is set back explicitly, because the hidden state sets it to 0 and
                    // a recycled header would otherwise stay collapsed.
                    params.height = DisplayUtils.dpToPx(holder.itemView.context, 88)
                    holder.itemView.findViewById<TextView>(R.id.agree_num).text =
                            CountFormatter.formatCount(statistics.itemLikeTotal)
                    holder.itemView.findViewById<TextView>(R.id.follow_num).text =
                            CountFormatter.formatCount(statistics.subscribeTotal)
                    holder.itemView.findViewById<TextView>(R.id.collect_num).text =
                            CountFormatter.formatCount(statistics.itemFavoriteTotal)
                } else {
                    holder.itemView.isVisible = false
                    params.height = 0
                }
                // Assigning the params again makes the view apply the changed height.
                holder.itemView.layoutParams = params
            }
        }


    }

    /**
     * Returns the callback given to the constructor, which may be null.
     */
    fun getItemClickListener() = itemClickListener

    /**
     * Type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_NORMAL = 1
        private const val VIEW_TYPE_ADD_ROOM = 2
        private const val VIEW_TYPE_COUNT = 0
    }
}
