/*
 * Shows each mention as "@name" with a delete button. The list and the delete block are public
 * vars that CommentInputView replaces, calling notifyDataSetChanged after each new list.
 */
package com.obnevio.supernote.comment.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

class MentionAdapter(
    var mentionList: List<AttentionJalsaVan> = emptyList(),
    var deleteBlock: ((AttentionJalsaVan) -> Unit) = { }
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount() = mentionList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds only because onCreateViewHolder creates every holder as a
        // MentionViewHolder.
        val viewHolder = (holder as MentionViewHolder)
        val member = mentionList[position]

        viewHolder.nameView.text = "@${member.name}"
        // A new listener is attached on each bind, so a recycled holder always refers to the
        // member it currently shows.
        viewHolder.deleteButton.setOnClickListener(MentionMemberClickListener(member, this, viewHolder))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MentionViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_comment_at_mention, parent, false)
        )
    }
}
