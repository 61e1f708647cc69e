/*
 * Binds a list of comment threads to rows, one row per CommentThread. Each row shows the thread's
 * first comment: its author's avatar and name, its time and text, and a reply count. Row taps and
 * the resolve and reopen buttons go to the three callbacks given to the constructor. Each callback
 * receives the thread that was bound at that position. The list is held in threads, and setThreads
 * swaps it.
 */
package com.obnevio.supernote.comment.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evernote.Evernote
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R

import logging.Logger2 as Logger

import profile.ProfileInfoCache

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AllThreadAdapter(
    allThreadList: List<CommentThread> = emptyList(),
    val onItemClick: (thread: CommentThread) -> Unit,
    val onResolveClick: (thread: CommentThread) -> Unit,
    val onReopenClick: (thread: CommentThread) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Uses an unpadded month and day, so a date reads like 2024-3-5 09:07. Date(Long) takes epoch
     * milliseconds.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-M-d HH:mm", Locale.getDefault())
    /**
     * Starts as the constructor list. After that, only setThreads replaces it.
     */
    private var threads: List<CommentThread>
    private val context: Context = Evernote.getEvernoteApplicationContext()

    init {
        threads = allThreadList
    }

    override fun getItemCount(): Int = threads.size
    /**
     * The listeners are set again on every bind, so a recycled holder's click handlers always act
     * on the thread now at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as AllThreadViewHolder
        val item = threads[position]
        viewHolder.itemView.setOnClickListener {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "【AllThreadAdapter】【onBindViewHolder】: $item")
            }
            onItemClick(item)
        }
        viewHolder.resolveView.setOnClickListener {
            onResolveClick(item)
        }
        viewHolder.reopenView.setOnClickListener {
            onReopenClick(item)
        }

        // Status 0 shows only the resolve button and status 1 shows only the reopen button. Any
        // other status hides both.
        when (item.status) {
            0 -> {
                viewHolder.reopenView.visibility = View.GONE
                viewHolder.resolveView.visibility = View.VISIBLE
            }
            1 -> {
                viewHolder.reopenView.visibility = View.VISIBLE
                viewHolder.resolveView.visibility = View.GONE
            }
            else -> {
                viewHolder.reopenView.visibility = View.GONE
                viewHolder.resolveView.visibility = View.GONE
            }
        }

        // This check runs after the status mapping, so a thread without a quote hides both buttons
        // whatever its status.
        if (!item.quoteExist) {
            viewHolder.reopenView.visibility = View.GONE
            viewHolder.resolveView.visibility = View.GONE
        }
        // For a thread with no comments, the avatar, name, time, content and reply count are not
        // set. A recycled holder keeps the text it had before.
        if (item.comments.isNotEmpty()) {
            val firstComment = item.comments[0]
            viewHolder.avatarView.setImageResource(R.drawable.ic_list_avatar)
            viewHolder.avatarView.loadAvatar(ProfileInfoCache.getProfile(firstComment.author)?.avatarUrl ?: "")
            viewHolder.nameView.text = ProfileInfoCache.getProfile(firstComment.author)?.nickName
                ?: context.getString(R.string.mention_default_name)

            // An edited comment shows its update time, two spaces, then the edited label.
            // Otherwise it shows the creation time.
            if (firstComment.updateTime > firstComment.createTime) {
                viewHolder.timeView.text = simpleDateFormat.format(Date(firstComment.updateTime)) + "  " + context.getString(R.string.comment_edited)
            } else {
                viewHolder.timeView.text = simpleDateFormat.format(Date(firstComment.createTime))
            }

            val showContent: () -> Unit = { viewHolder.contentView.text = firstComment.text }
            val showAudit: () -> Unit = { viewHolder.contentView.setText(R.string.comment_under_audit) }
            // Status 0 shows the under-audit text and status 1 shows the comment text. Any other
            // value leaves the content view unchanged.
            when (firstComment.auditStatus) {
                0 -> showAudit()
                1 -> showContent()
                2 -> {
                    // 只有发布评论的人能看到审核中的评论
                    if (firstComment.author == ServiceLocator.accountManager().account.userId) {
                        showContent()
                    } else {
                        showAudit()
                    }
                }
            }

            // The first comment is the post itself, so the rest are replies. With commentCount 1
            // this gives 0 and the singular string. With commentCount 3 it gives 2 and the plural
            // string.
            val replyCount = item.commentCount - 1
            if (replyCount <= 1) {
                viewHolder.replyCountView.text =
                    viewHolder.replyCountView.context.getString(R.string.all_comment_reply, replyCount.toString())
            } else {
                viewHolder.replyCountView.text =
                    viewHolder.replyCountView.context.getString(R.string.all_comment_replies, replyCount.toString())
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_all_comment, parent, false)
        return AllThreadViewHolder(v)
    }

    /**
     * Null is stored as an empty list. This method does not notify the adapter, so the caller must
     * trigger the redraw.
     */
    fun setThreads(threads: List<CommentThread>?) {
        this.threads = threads ?: emptyList()
    }
}
