/*
 * A holder with no fields, used for the footer row that CommentAdapter adds after its comments.
 */
package com.obnevio.supernote.comment.view.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BottomViewHolder(view: View) : RecyclerView.ViewHolder(view)
