package com.obnevio.eldaren.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.TimeUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.websocket.bean.CustomData
import com.obnevio.websocket.bean.WebSocketReceiveBean
import logging.Logger2 as Logger

/**
 * Lists websocket notification messages. A row tap hands its message to the optional
 * clickListener; with no listener, taps do nothing.
 */
class SolviraMessageAdapter(
    internal val clickListener: ((item: WebSocketReceiveBean) -> Unit)? = null
) : RecyclerView.Adapter<MessageViewHolder>() {


    internal val messages by lazy { mutableListOf<WebSocketReceiveBean>() }

    override fun getItemCount(): Int = messages.size

    @SuppressLint("NotifyDataSetChanged")
    fun updateMessages(list: List<WebSocketReceiveBean>) {
        messages.clear()
        messages.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        holder.itemView.findViewById<TextView>(R.id.content).text = message.data.content
        holder.itemView.findViewById<TextView>(R.id.time).text = TimeUtils.formatDateWithYear(
                holder.itemView.context, message.data.time.toLong()
        )
        // A message whose custom data can't be parsed keeps its previous title, avatar and red dot
        run {
            try {
                // If Gson returns null, ?.let skips the title and avatar update, but the red dot
                // below is still set.
                EldarenApiManager.gson.fromJson(message.data.customData, CustomData::class.java)

            } catch (e: Exception) {
                val logger = Logger.instance
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, e, "bindView parse CustomData exception")
                }
                return@run
            }?.let { customData ->
                holder.itemView.findViewById<TextView>(R.id.title).text = when (customData.type) {
                    1 -> {
                        customData.fromUsername + holder.itemView.context.getString(R.string.eldaren_notice_type_agree)
                    }
                    2 -> {
                        customData.fromUsername + holder.itemView.context.getString(R.string.eldaren_notice_type_follow)
                    }
                    3 -> {
                        customData.fromUsername + holder.itemView.context.getString(R.string.eldaren_notice_type_save)
                    }
                    else -> customData.fromUsername + message.data.title
                }

                Glide.with(holder.itemView.context)
                        .load(customData.fromUserAvatar)
                        .into(holder.itemView.findViewById<AvatarImageView>(R.id.avatar))
            }

            // The red dot marks unread messages
            holder.itemView.findViewById<View>(R.id.red_dot).isVisible = message.data.read == 0
        }
        holder.itemView.setOnClickListener {
            clickListener?.invoke(messages[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
            MessageViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.solvira_message_item, parent, false))


}
