/*
 * Holds the views of one row in the all-comments list. AllThreadAdapter fills them in and attaches
 * its click handlers. Every view is looked up once, when the holder is built from the
 * item_all_comment layout.
 */
package com.obnevio.supernote.comment.view.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.eldaren.R

class AllThreadViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
    val avatarView: AvatarImageView = view.findViewById(R.id.all_comment_head)
    val nameView: TextView = view.findViewById(R.id.all_comment_name)
    val timeView: TextView = view.findViewById(R.id.all_comment_time)
    val contentView: TextView = view.findViewById(R.id.all_comment_content)
    /**
     * The adapter shows at most one of these two buttons, based on the thread's status.
     */
    val resolveView: TextView = view.findViewById(R.id.tv_comment_status_need_resolve)
    val reopenView: TextView = view.findViewById(R.id.tv_comment_status_need_reopen)
    val replyCountView: TextView = view.findViewById(R.id.tv_comment_reply_count)
}
