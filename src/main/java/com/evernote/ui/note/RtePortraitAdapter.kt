/*
 * Binds collaborator avatars for the portrait row. Registered users get an avatar loaded with
 * Glide; visitors without a user ID get a tinted placeholder with a visitor overlay. Every avatar
 * is dimmed unless it is online and the network flag allows it. The flag is set from outside and
 * only takes effect once rows are rebound.
 */
package com.evernote.ui.note

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.AwarenessStatus
import com.evernote.android.ce.event.UserInfo
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.widget.CircleImageView
import com.obnevio.eldaren.R
import logging.Logger2 as Logger

class RtePortraitAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: MutableList<UserInfo> = mutableListOf()
    /**
     * Starts true; the fragment's connectivity receiver changes it.
     */
    private var onlineEnabled: Boolean = true
    var itemClickListener: OnItemClickListener? = null

    fun setOnlineEnabled(flag: Boolean) {
        onlineEnabled = flag
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindNormalHolder(holder as ViewNormalHolder, position)
    }

    /**
     * Views are recycled, so each branch resets what the other sets: the color filter and visitor
     * overlay are cleared for registered users.
     */
    private fun bindNormalHolder(viewHolder: ViewNormalHolder, position: Int) {
        if (position in items.indices) {
            val portrait = items[position]
            if (portrait.userID == null) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "###### bindNormalHolder userID = NUll")
                }
                // portrait.color must be a string Color.parseColor accepts, such as #RRGGBB, or
                // binding throws IllegalArgumentException.
                viewHolder.avatarView.setColorFilter(Color.parseColor(portrait.color))
                viewHolder.visitorView.visibility = View.VISIBLE
            } else {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "###### bindNormalHolder userID = ${portrait.avatarUrl}")
                }
                viewHolder.avatarView.colorFilter = null
                viewHolder.visitorView.visibility = View.GONE
                Glide.with(context)
                    .load(portrait.avatarUrl)
                    .override(ViewUtil.dpToPixels(context, 24f), ViewUtil.dpToPixels(context, 24f))
                    .placeholder(R.drawable.ic_visit_avator)
                    .into(viewHolder.avatarView)
            }

            viewHolder.avatarView.setBorderColor(Color.parseColor(portrait.color))
            // Full opacity needs both the network flag and an ON_LINE status compared by ordinal;
            // anything else draws at 0.2.
            if (onlineEnabled && portrait.status == AwarenessStatus.ON_LINE.ordinal) {
                viewHolder.avatarView.alpha = 1.0f
            } else {
                viewHolder.avatarView.alpha = 0.2f
            }
            viewHolder.itemView.setOnClickListener {
                // Reads adapterPosition at click time rather than the bound position, so the index
                // stays current after inserts and removes that did not rebind this row.
                itemClickListener?.onAvatarClick(viewHolder.adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_rte_portrait, parent, false)
        return ViewNormalHolder(view)
    }

    /**
     * the portrait view holder
     */
    class ViewNormalHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: CircleImageView = itemView.findViewById(R.id.portrait)
        val visitorView: ImageView = itemView.findViewById(R.id.portraitVisitor)
    }

    interface OnItemClickListener {
        fun onAvatarClick(position: Int)
    }
}
