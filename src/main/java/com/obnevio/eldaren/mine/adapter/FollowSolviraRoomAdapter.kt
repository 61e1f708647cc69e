/*
 * Backs a RecyclerView of followed rooms with an in-memory list, binding each position through
 * FollowRoomViewHolder and forwarding row taps to the optional clickListener. addRooms appends and
 * clearRooms empties the list without notifying the adapter, so callers must trigger a notify
 * afterwards for the screen to match mData.
 */
package com.obnevio.eldaren.mine.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo

class FollowSolviraRoomAdapter(val clickListener: ((SolviraRoomInfo) -> Unit)? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mData = arrayListOf<SolviraRoomInfo>()

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * 添加房间
     */
    fun addRooms(datas: List<SolviraRoomInfo>) {
        mData.addAll(datas)
    }

    /**
     * 清空房间
     */
    fun clearRooms() {
        mData.clear()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type check always matches, because onCreateViewHolder ignores the view type and only
        // creates FollowRoomViewHolder.
        when (holder) {
            is FollowRoomViewHolder -> {
                holder.bind(mData[position])
            }
        }
        // The listener is set on every bind, replacing the one from a previous item; with a null
        // clickListener taps do nothing.
        holder.itemView.setOnClickListener {
            clickListener?.invoke(mData[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return FollowRoomViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.solvira_room_item, parent, false))
    }
}
