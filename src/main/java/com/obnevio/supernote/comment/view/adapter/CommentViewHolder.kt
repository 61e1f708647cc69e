/*
 * Holds the views of one comment row from comment_item_layout, each looked up once at
 * construction. CommentAdapter fills these views in.
 */
package com.obnevio.supernote.comment.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.eldaren.R

class CommentViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
    val avatarView: AvatarImageView = view.findViewById(R.id.comment_head)
    val nameView: TextView = view.findViewById(R.id.comment_name)
    val timeView: TextView = view.findViewById(R.id.comment_time)
    /**
     * CommentAdapter shows this view only for editable comments, and only while showEditButton is
     * true.
     */
    val moreView: ImageView = view.findViewById(R.id.comment_more)
    val contentView: TextView = view.findViewById(R.id.comment_content)
}
