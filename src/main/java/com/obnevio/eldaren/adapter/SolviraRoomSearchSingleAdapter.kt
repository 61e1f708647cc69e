/*
 * Lists rooms found by a search and lets the user open one or subscribe to it. Callers fill the
 * list with addRoomInfos or empty it with clearRoomInfos. They report a finished subscribe through
 * updateSubscribeState, which changes the stored room and rebinds only its row. Taps reach the two
 * optional callbacks with the room's collection guid.
 */
package com.obnevio.eldaren.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import app.util.AppUtils

class SolviraRoomSearchSingleAdapter(
    private val subscribeListener: ((id: String, isSubscribe: Boolean) -> Unit)?,
    private val clickListener: ((id: String) -> Unit)?,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rooms in display order; the click listeners look up the room by the bound position in this
     * list.
     */
    private var roomInfos = ArrayList<SolviraRoomInfo>()


    override fun getItemCount(): Int = roomInfos.size

    /**
     * Appends without notifying the adapter, so new rows show only after a notify call.
     */
    fun addRoomInfos(datas: List<SolviraRoomInfo>) {
        roomInfos.addAll(datas)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SearchRoomViewHolder) {
            holder.bind(roomInfos[position])
            holder.itemView.setOnClickListener {
                // A null collectionGuid is sent as an empty string.
                clickListener?.invoke(roomInfos[position].collectionGuid.orEmpty())
            }
            // Rooms owned by the current user can't be subscribed to
            holder.itemView.findViewById<ImageView>(R.id.iv_subscribe).isVisible = roomInfos[position].userId != ServiceLocator.accountManager().account.userId
            holder.itemView.findViewById<ImageView>(R.id.iv_subscribe).setOnClickListener {
                // Fires only for a room not yet subscribed, so the callback always gets false as
                // isSubscribe; the stored state changes later through updateSubscribeState.
                if (!roomInfos[position].isSubscribe) {
                    subscribeListener?.invoke(roomInfos[position].collectionGuid.orEmpty(), roomInfos[position].isSubscribe)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SearchRoomViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.solvira_room_item, parent, false))
    }

    /**
     * Empties the list without notifying, as addRoomInfos does.
     */
    fun clearRoomInfos() {
        roomInfos.clear()
    }

    /**
     * Example: a room with subscribeTotal 5 called with subscribed true becomes subscribed with 6;
     * called with false it becomes 4.
     */
    fun updateSubscribeState(collectionShopId: String, subscribed: Boolean) {
        val followRoomInfoIndex: Int = roomInfos.indexOfFirst { it.collectionGuid == collectionShopId }
        // No room has that guid, for example after the list was cleared, so the call only logs and
        // returns.
        if (followRoomInfoIndex == -1) {
            AppUtils.logDebug("CollectionSquareItemAdapter_ followCollectionShopSuccess followRoomInfoIndex $followRoomInfoIndex")
            return
        }
        roomInfos[followRoomInfoIndex].isSubscribe = subscribed
        if (subscribed) {
            roomInfos[followRoomInfoIndex].subscribeTotal++
        } else {
            roomInfos[followRoomInfoIndex].subscribeTotal--
        }
        // Rebinds this one row. onBindViewHolder with payloads is not overridden here, so the full
        // onBindViewHolder above runs with the string payload ignored.
        notifyItemRangeChanged(followRoomInfoIndex, 1, "CollectionSquareItemAdapter_")
    }

}
