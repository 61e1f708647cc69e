/*
 * Shows comments left on marks in a note as RecyclerView rows. Each bind picks one of three
 * displays for a MarkOfNoteBean: the text comment when its content is non-empty, or else the
 * marked picture or the marked original text. updateVisibility then shows only that display. The
 * row whose id equals selectedNoteId gets the selected background and white text. Row and
 * edit-icon clicks go to listener objects built from this adapter and the bound position, and
 * actionListener holds a callback taking the item, its position and an edit-mode flag.
 */
package com.obnevio.eldaren.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.eldaren.MarkOfNoteBean
import com.evernote.util.TimeUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.widget.QuickNoteWebTextUtils
import com.obnevio.eldaren.widget.UnderlinedTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SolviraDetailCommentAdapter(
    internal val mContext: AppCompatActivity,
    internal val solviraGuid: String,
    data: ArrayList<MarkOfNoteBean>,
    private val selectedNoteId: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Other classes can read the list but only this class can replace it. getItemCount and every
     * bind index into it directly.
     */
    var data: ArrayList<MarkOfNoteBean> = data
        private set

    var actionListener: ((item: MarkOfNoteBean, position: Int, toEditMode: Boolean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_solvira_detail_comment, parent, false)
        return VH(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        // With no selectedNoteId, no row is selected. With selectedNoteId "a", only the row whose
        // id is "a" is selected.
        val isSelected = selectedNoteId?.let { it == data[position].id } ?: false
        val comment = data[position].content
        // Null and empty content are treated the same. isPicComment then decides whether selection
        // is read as a picture URL or as the quoted original text.
        if (comment.isNullOrEmpty()) {
            if (data[position].isPicComment()) {
                holder.bindPicComment(solviraGuid, data[position].selection)
                holder.updateVisibility(showImage = true, showOriginalText = false, showContent = false)
            } else {
                holder.bindOriginalText(data[position].selection, isSelected)
                holder.updateVisibility(showImage = false, showOriginalText = true, showContent = false)
            }
        } else {
            holder.bindTextComment(data[position].content, isSelected)
            holder.updateVisibility(showImage = false, showOriginalText = false, showContent = true)
        }
        // The edit time is bound for all three row kinds, so every row shows it.
        holder.bindEditTime(data[position].updatedTime)
        // The background is set on every bind, both selected and not, because a recycled holder
        // would otherwise keep the previous row's background.
        holder.containerView.setBackgroundResource(
            if (isSelected) R.drawable.bg_item_solvira_detail_comment_selected
            else R.drawable.bg_item_solvira_detail_comment
        )
        // A row tap shows the mark in the page; the edit icon opens the comment dialog, whose
        // result is passed on with false. Both use the position captured at this bind.
        holder.itemView.setOnClickListener(CommentCardClickListener(this, position))
        holder.editIcon.setOnClickListener(CommentEditClickListener(this, position))
    }

    open class VH(
        view: View
    ) : RecyclerView.ViewHolder(view) {

        private val editTimeView: TextView = itemView.findViewById(R.id.tv_comment_edit_time)
        val editIcon: ImageView = itemView.findViewById(R.id.iv_edit_comment)
        val contentView: UnderlinedTextView = itemView.findViewById(R.id.tv_comment_content)
        private val originalTextGroup: Group = itemView.findViewById(R.id.group_original_text)
        private val originalTextView: TextView = itemView.findViewById(R.id.tv_original_text)
        private val originalImageGroup: Group = itemView.findViewById(R.id.group_original_img)
        private val originalPicView: ImageView = itemView.findViewById(R.id.iv_original_pic)
        val containerView: ConstraintLayout = itemView.findViewById(R.id.container_comment_item)

        /**
         * Created on first use and then reused for every later bind of this holder.
         */
        private val shortTimeFormat: SimpleDateFormat by lazy {
            SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
        }

        private val fullTimeFormat: SimpleDateFormat by lazy {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        }

        /**
         * onBindViewHolder passes exactly one true flag. All three views are set explicitly each
         * time, because a recycled holder may still show another kind.
         */
        fun updateVisibility(showImage: Boolean, showOriginalText: Boolean, showContent: Boolean) {
            originalTextGroup.visibility = if (showOriginalText) View.VISIBLE else View.GONE
            originalImageGroup.visibility = if (showImage) View.VISIBLE else View.GONE
            contentView.visibility = if (showContent) View.VISIBLE else View.GONE
        }

        /**
         * onBindViewHolder calls this only with non-empty content. The text is rebuilt by
         * QuickNoteWebTextUtils.buildCapsuleText rather than set as plain text.
         */
        fun bindTextComment(content: String?, select: Boolean) {
            contentView.showUnderline = false
            content?.let {
                contentView.text = QuickNoteWebTextUtils.buildCapsuleText(itemView.context, it, null, null)
            }
            // Selected rows use white text and the others grey, matching bindOriginalText.
            contentView.setTextColor(Color.parseColor(if (select) "#FFFFFF" else "#B7B7B7"))
        }

        /**
         * Fills the edit-at string resource with the formatted time. A null time inserts an empty
         * string, so only the template's fixed text shows.
         */
        fun bindEditTime(editTime: Long?) {
            val editAtFormat = editTimeView.context.getString(R.string.eldaren_detail_comment_edit_at)
            val time = editTime?.let {
                val editDate = Date(it)
                val today = Date(System.currentTimeMillis())
                // Same year: omit the year from the displayed time
                if (TimeUtils.getField(editDate, Calendar.YEAR) == TimeUtils.getField(today, Calendar.YEAR)) {
                    shortTimeFormat.format(it)
                } else {
                    fullTimeFormat.format(it)
                }
            } ?: ""
            // The resource string is expected to hold one format placeholder for the time.
            editTimeView.text = String.format(editAtFormat, time)
        }

        fun bindPicComment(solviraGuid: String, picUrl: String?) {
            // A null URL is passed on as an empty string, so the image loader never receives null.
            EldarenUtil.showCollectionDetailImg(originalPicView, originalPicView.context, solviraGuid, picUrl ?: "")
        }

        fun bindOriginalText(text: String?, select: Boolean) {
            originalTextView.text = text ?: ""
            originalTextView.setTextColor(Color.parseColor(if (select) "#FFFFFF" else "#B7B7B7"))
        }
    }

    /**
     * Pairs the label "note ID" with the guid given to this adapter.
     */
    val noteIdPair: Pair<String, String>
        get() = "note ID" to solviraGuid
}
