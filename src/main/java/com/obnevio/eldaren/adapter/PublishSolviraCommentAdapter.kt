/*
 * Shows a list of SolviraComment records in a RecyclerView, reusing the comment row and holder of
 * SolviraDetailCommentAdapter with editing turned off. onCreateViewHolder inflates one row layout
 * into the nested VH, whose constructor hides the edit icon and lifts the line limit once per
 * holder. onBindViewHolder fills either a picture part or a quoted-selection part, then the
 * optional text and the edit time. It passes the three flags to updateVisibility and finally sets
 * the row's top margin by position.
 */
package com.obnevio.eldaren.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.SolviraComment
import com.obnevio.eldaren.R
import broadcast.Broadcaster as ScreenUtils

class PublishSolviraCommentAdapter(
        private val activity: AppCompatActivity,
        private var comments: List<SolviraComment>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = comments.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates VH.
        val vh = holder as VH
        val comment = comments[position]
        val hasContent = comment.content.isNotEmpty()
        val hasSelection: Boolean
        val hasImage: Boolean
        // Each row shows exactly one of picture or selection: when this check is true the
        // selection goes to bindPicComment with solviraGuid, otherwise it is bound as quoted text.
        if (comment.isSerializeSelectionEmpty()) {
            vh.bindPicComment(comment.solviraGuid, comment.selection)
            hasImage = true
            hasSelection = false
        } else {
            vh.bindOriginalText(comment.selection, false)
            hasSelection = true
            hasImage = false
        }
        // Empty content skips binding, and updateVisibility then gets false for it, so a recycled
        // row does not show the previous comment's text.
        if (hasContent) {
            vh.bindTextComment(comment.content, false)
        }
        vh.updateVisibility(hasImage, hasSelection, hasContent)
        vh.bindEditTime(comment.updateTime)

        val contentParent = vh.itemView.findViewById<ConstraintLayout>(R.id.container_comment_item)
        val lp = contentParent.layoutParams
        // The margin is only touched when the container's params are RecyclerView.LayoutParams;
        // with any other params the margins stay as they are.
        if (lp is RecyclerView.LayoutParams) {
            val params = lp as RecyclerView.LayoutParams
            // Only the first item gets a top margin
            val topMargin = if (position == 0) ScreenUtils.dpToPx(contentParent.context, 44) else 0
            // Later rows get 0 explicitly because holders are recycled; a holder first bound at
            // position 0 would otherwise keep its 44dp margin.
            params.setMargins(0, topMargin, 0, 0)
            // Reassigning the params makes the new margin take effect.
            contentParent.layoutParams = lp
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_solvira_detail_comment, parent, false)
        return VH(view)
    }

    /**
     * The init block runs once per holder, so these settings hold for every later bind of that
     * holder.
     */
    class VH(view: View) : SolviraDetailCommentAdapter.VH(view) {
        init {
            editIcon.visibility = View.GONE
            contentView.maxLines = Integer.MAX_VALUE
            // The cast assumes contentView sits directly in a ConstraintLayout. Any other
            // parent throws here.
            val lp = contentView.layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(0, ScreenUtils.dpToPx(contentView.context, 13), 0, 0)
            contentView.layoutParams = lp
        }
    }
}
