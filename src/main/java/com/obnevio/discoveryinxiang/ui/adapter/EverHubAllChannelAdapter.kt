/*
 * Holds an editable list of channel categories. In normal mode it shows reminder dots. In edit
 * mode it shows an add/remove button on every row. insertChannel, moveChannel and removeChannel
 * change the list in place and send matching RecyclerView notifications. setChannels swaps in the
 * caller's list, and getChannels returns that same mutable list. Taps on a row or its button go to
 * the optional ChannelActionListener with the holder's current position, the edit mode and the
 * bound CategoryInfo. Binding also sends a channel_red_show event for every channel whose reminder
 * flag is set.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.model.CategoryInfo
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.EverhubChannelItemLayoutBinding
import java.util.Collections

/**
 * addRemoveEnabled is fixed for the adapter's lifetime. It is written into each binding once, when
 * the holder is created.
 */
class EverHubAllChannelAdapter(internal val addRemoveEnabled: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    //频道列表
    private var channels = mutableListOf<CategoryInfo>()

    //编辑模式
    internal var editMode = false

    //监听器
    internal var listener: ChannelActionListener? = null


    interface ChannelActionListener {
        /**
         * 点击加减按钮
         */
        fun onRemoveAddClick(view: View, pos: Int, editMode: Boolean, categoryInfo: CategoryInfo)

        /**
         * 点击条目
         */
        fun onItemClick(view: View, pos: Int, editMode: Boolean, categoryInfo: CategoryInfo)
    }

    override fun getItemCount(): Int {
        return channels.size
    }

    /**
     * Duplicates are found with equals and skipped without any notification. position must be
     * between 0 and the current size, or add throws IndexOutOfBoundsException.
     */
    fun insertChannel(position:Int, info:CategoryInfo) {
        if (!this.channels.contains(info)) {
            this.channels.add(position, info)
            notifyItemInserted(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always succeeds because onCreateViewHolder only ever creates this holder type.
        val allChannelViewHolder = holder as EverHubAllChannelViewHolder
        val channelInfo = channels[position]
        allChannelViewHolder.bind(editMode, channelInfo)
        val view: View = allChannelViewHolder.itemView
        //item点击监听
        view.setOnClickListener { v ->
            val pos = allChannelViewHolder.adapterPosition
            // The position is read when the tap happens, not when the row was bound. During a
            // pending layout pass it is NO_POSITION, and the tap is ignored.
            if (pos != RecyclerView.NO_POSITION) {
                listener?.onItemClick(v, pos, editMode, channelInfo)
            }
        }
        //删除按钮点击监听
        allChannelViewHolder.getBinding().removeAdd.setOnClickListener { v ->
            val pos = allChannelViewHolder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                listener?.onRemoveAddClick(v, pos, editMode, channelInfo)
            }
        }

        // Sent on every bind, including rebinds from scrolling or notifyDataSetChanged. It is also
        // sent in edit mode, where the dot itself is hidden.
        if (channelInfo.getShowReminder()) {
            //频道红点打点
            val parentProperties: MutableMap<String, String> = HashMap()
            parentProperties["userid"] = ServiceLocator.accountManager().getAccount().userId.toString()
            parentProperties["type"] = "2"
            parentProperties["channelid"] = channelInfo.id.toString()
            Tracker.trackEvent("discover", "channel", "channel_red_show", null, parentProperties)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding: EverhubChannelItemLayoutBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.everhub_channel_item_layout,
            parent,
            false
        )
        // The flag is set before any bind, so the layout's binding expressions see it from the
        // first frame.
        binding.setAddRemoveEnabled(addRemoveEnabled)
        return EverHubAllChannelViewHolder(binding)
    }

    fun getChannels(): MutableList<CategoryInfo> {
        return channels
    }

    /**
     * Moves one item by a chain of neighbour swaps, which shifts the items in between by one
     * place. With [A,B,C,D], moving 1 to 3 gives [A,C,B,D] and then [A,C,D,B]. Moving 3 to 1 gives
     * [A,B,D,C] and then [A,D,B,C].
     */
    fun moveChannel(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(channels, i, i + 1)
            }
        } else {
            // This is true exactly when fromPosition is greater than toPosition. When the two are
            // equal the list is not changed, and the move is still reported.
            if (fromPosition >= toPosition + 1) {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(channels, i, i - 1)
                }
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Every row must rebind, because bind reads editMode to show the button and hide the dot.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        notifyDataSetChanged()
    }

    fun removeChannel(info: CategoryInfo) {
        // indexOf uses equals and returns -1 when the channel is absent, so a missing channel
        // changes nothing and sends no notification.
        val position = channels.indexOf(info)
        if (position >= 0 && position < channels.size) {
            channels.removeAt(position)
            notifyItemRemoved(position)
            notifyDataSetChanged()
        }
    }

    fun setChannels(channels: MutableList<CategoryInfo>) {
        // Keeps the caller's list object, not a copy. Later inserts, moves and removals through
        // the adapter also change the caller's list.
        this.channels = channels
        notifyDataSetChanged()
    }

    fun setListener(listener: ChannelActionListener) {
        this.listener = listener
    }

    inner class EverHubAllChannelViewHolder(private val binding: EverhubChannelItemLayoutBinding) :
        RecyclerView.ViewHolder(
            binding.root
        ) {
        /**
         * The dot is shown only outside edit mode and only when the reminder flag is set, so the
         * dot and the button never appear together.
         */
        fun bind(editMode: Boolean, info: CategoryInfo) {
            binding.removeAdd.visibility = if (editMode) View.VISIBLE else View.GONE
            binding.ivDot.visibility =
                if (!editMode && info.getShowReminder()) View.VISIBLE else View.GONE
            binding.tvChannel.text = info.name
            // Applies the binding at once, so the row has its final state before it is measured
            // and drawn.
            binding.executePendingBindings()
        }

        fun getBinding(): EverhubChannelItemLayoutBinding {
            return binding
        }
    }
}
