/*
 * Binds the comments of one thread to a list that always ends with one footer row. Each comment
 * row shows the author's avatar and name, the time and the text, followed by any mentions. The
 * text is replaced by an under-audit message when the audit status calls for it. The more button
 * hands the comment and the current thread to onMoreClick. Its visibility depends on the comment's
 * canEdit and the adapter's showEditButton.
 */
package com.obnevio.supernote.comment.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evernote.Evernote
import com.evernote.note.composer.richtext.ce.beans.Comment
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.evernote.note.composer.richtext.ce.beans.MentionUser
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R

import profile.ProfileInfoCache

import text2.AppUtils2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommentAdapter(
    commentList: List<Comment> = emptyList(),
    thread: CommentThread? = null,
    showEditButton: Boolean = true,
    val onMoreClick: (Pair<Comment, CommentThread?>) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = Evernote.getEvernoteApplicationContext()
    /**
     * This is read when the more button is tapped, not when the row is bound, so reassigning it
     * changes what later taps report.
     */
    var thread: CommentThread? = null
    private val simpleDateFormat = SimpleDateFormat("yyyy-M-d HH:mm", Locale.getDefault())
    /**
     * Replacing this list does not notify the adapter; the caller has to refresh it.
     */
    var comments: List<Comment> = mutableListOf()
    var showEditButton: Boolean = true

    init {
        comments = commentList
        this.thread = thread
        this.showEditButton = showEditButton
    }

    /**
     * The extra item is the footer. With three comments, positions 0 to 2 are comments and
     * position 3 is the footer.
     */
    override fun getItemCount(): Int = comments.size + 1

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Type 2 is the footer and type 1 is a comment. onCreateViewHolder relies on these
            // same two values.
            itemCount - 1 -> 2
            else -> 1
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A BottomViewHolder matches no branch, so the footer needs no binding.
        when (holder) {
            is CommentViewHolder -> {
                val comment = comments[position]
                holder.avatarView.setImageResource(R.drawable.ic_list_avatar)
                holder.avatarView.loadAvatar(ProfileInfoCache.getProfile(comment.author)?.avatarUrl ?: "")
                holder.nameView.text = ProfileInfoCache.getProfile(comment.author)?.nickName
                    ?: context.getString(R.string.mention_default_name)

                // The edited label is added directly after the formatted time, with no separator.
                if (comment.updateTime > comment.createTime) {
                    holder.timeView.text = simpleDateFormat.format(Date(comment.updateTime)) + context.getString(R.string.comment_edited)
                } else {
                    holder.timeView.text = simpleDateFormat.format(Date(comment.createTime))
                }

                // The text is set first and the mention spans are appended after it, so mentions
                // always appear at the end of the text.
                val showContent: () -> Unit = {
                    holder.contentView.text = comment.text
                    if (comment.mentions.isNotEmpty()) {
                        bindMentions(holder.contentView, comment.mentions)
                    }
                }

                val showAudit: () -> Unit = { holder.contentView.setText(R.string.comment_under_audit) }

                // Status 0 shows the under-audit text and status 1 shows the content. Any other
                // value leaves the content view as it was.
                when (comment.auditStatus) {
                    0 -> showAudit()
                    1 -> showContent()
                    2 -> {
                        // 只有发布评论的人能看到审核中的评论
                        if (comment.author == ServiceLocator.accountManager().account.userId) {
                            showContent()
                        } else {
                            showAudit()
                        }
                    }
                }

                if (comment.canEdit) {
                    holder.moreView.visibility = View.VISIBLE
                } else {
                    holder.moreView.visibility = View.GONE
                }

                holder.moreView.setOnClickListener {
                    onMoreClick(Pair(comment, thread))
                }

                // This check runs last, so showEditButton set to false hides the button even for
                // comments that can be edited.
                if (!showEditButton) {
                    holder.moreView.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 2 inflates a comment row.
        return if (viewType == 2) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.comment_footer_item_layout, parent, false)
            BottomViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.comment_item_layout, parent, false)
            CommentViewHolder(v)
        }
    }

    private fun bindMentions(textView: TextView, commentMentions: List<MentionUser>) {
        commentMentions.map { mentionUser -> mentionUser.userId }.forEachIndexed { _, userId ->
            var spannedName = ProfileInfoCache.getProfile(userId)?.nickName
                ?: context.getString(R.string.mention_default_name)
            spannedName = "@$spannedName"
            val spannableString = SpannableString(spannedName)
            spannableString.setSpan(ForegroundColorSpan(textView.resources.getColor(R.color.rte_comment_content_color)), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(AbsoluteSizeSpan(AppUtils2.dpToPx(textView.context,12f)), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.append(spannableString)
        }
    }
}
